// Stand-in for Fragmentation's (me.yokeyword.fragmentation) FragmentAnimator: a plain marker, no animation is played.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
