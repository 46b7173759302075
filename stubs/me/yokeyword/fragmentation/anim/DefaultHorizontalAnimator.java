// Stand-in for Fragmentation's DefaultHorizontalAnimator: a plain marker, no animation is played.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
