// Stand-in for Fragmentation's DefaultNoAnimator: a plain marker, no animation is played.
package me.yokeyword.fragmentation.anim;

public class DefaultNoAnimator extends FragmentAnimator {
}
