/*
 * Builds ready-made view animations: two 200 ms vertical slides by the view's own height for
 * showing and hiding a view at the bottom edge, and two 2500 ms keyframe emphasis effects. The
 * emphasis effects are a pulse-and-rock combining scale and rotation, and a horizontal shake.
 * Every method returns a new animation that is configured but not started, so the caller must
 * attach or start it on the view. Keyframe positions are fractions of the total duration, so each
 * 0.1 step in the wobble equals 250 ms. Both emphasis effects end at neutral values, which leaves
 * the view unchanged afterwards.
 */
package cn.com.evsano.helper;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.TranslateAnimation;

import cn.com.evsano.R;

public class AnimationHelper {
    private static final String TAG = AnimationHelper.class.getSimpleName();

    /**
     * Returns a view-tween TranslateAnimation rather than a property animator, so it moves only
     * the drawn image and not the view's layout position or touch area. After it ends, the view
     * snaps back unless the caller hides it or sets fillAfter.
     */
    public static TranslateAnimation createSlideOutToBottom() {
        // With RELATIVE_TO_SELF, a Y value of 1.0 means one full height of the view itself. For a
        // 300 px tall view, the content moves from its own position to 300 px lower, which pushes
        // it below its bottom edge. X stays at 0 at both ends.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        // Uses the same 200 ms as createSlideInFromBottom, so an out and in pair takes the same
        // time in each direction.
        animation.setDuration(200);

        return animation;
    }

    /**
     * Mirrors createSlideOutToBottom and also returns a view-tween animation.
     */
    public static TranslateAnimation createSlideInFromBottom() {
        // Y runs from 1.0 to 0.0 of the view's own height. The view starts one full height below
        // its place and ends exactly at its layout position, so nothing stays offset afterwards.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        // Matches the 200 ms of the slide-out.
        animation.setDuration(200);

        return animation;
    }


    /*
    脉动型强调
     */
    public static ObjectAnimator createWobbleAnimator(View view, float dip) {

        // Three holders on one animator run in step over 2500 ms, 250 ms per 0.1 keyframe. SCALE_X
        // and SCALE_Y share identical keyframes, so the view scales evenly: it shrinks to 0.9 by
        // 250 ms, grows to 1.1 by 500 ms, holds until 1000 ms and returns to 1 at 1250 ms.
        // ROTATION is in degrees and alternates -3*dip and +3*dip over the first 1000 ms, then
        // reaches 0 at 1250 ms. With dip = 2 it rocks between -6 and +6 degrees. The second half
        // holds every value at rest, which adds a pause when repeated.
        return ObjectAnimator
                .ofPropertyValuesHolder(view,
                                                                    PropertyValuesHolder
                                                                            .ofKeyframe(View.SCALE_X,
                                                                                        Keyframe
                                                                                                .ofFloat(0f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(.1f, 0.9f),
                                                                                        Keyframe
                                                                                                .ofFloat(.2f, 1.1f),
                                                                                        Keyframe
                                                                                                .ofFloat(.3f, 1.1f),
                                                                                        Keyframe
                                                                                                .ofFloat(.4f, 1.1f),
                                                                                        Keyframe
                                                                                                .ofFloat(.5f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(.6f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(.7f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(.8f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(.9f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(1f, 1)),
                                                                    PropertyValuesHolder
                                                                            .ofKeyframe(View.SCALE_Y,
                                                                                        Keyframe
                                                                                                .ofFloat(0f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(.1f, 0.9f),
                                                                                        Keyframe
                                                                                                .ofFloat(.2f, 1.1f),
                                                                                        Keyframe
                                                                                                .ofFloat(.3f, 1.1f),
                                                                                        Keyframe
                                                                                                .ofFloat(.4f, 1.1f),
                                                                                        Keyframe
                                                                                                .ofFloat(.5f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(.6f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(.7f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(.8f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(.9f, 1),
                                                                                        Keyframe
                                                                                                .ofFloat(1f, 1)),
                                                                    PropertyValuesHolder
                                                                            .ofKeyframe(View.ROTATION,
                                                                                        Keyframe
                                                                                                .ofFloat(0f,
                                                                                                         0),
                                                                                        Keyframe
                                                                                                .ofFloat(.1f,
                                                                                                         -3
                                                                                                                 *
                                                                                                                 dip),
                                                                                        Keyframe
                                                                                                .ofFloat(.2f,
                                                                                                         3
                                                                                                                 *
                                                                                                                 dip),
                                                                                        Keyframe
                                                                                                .ofFloat(.3f,
                                                                                                         -3
                                                                                                                 *
                                                                                                                 dip),
                                                                                        Keyframe
                                                                                                .ofFloat(.4f,
                                                                                                         3
                                                                                                                 *
                                                                                                                 dip),
                                                                                        Keyframe
                                                                                                .ofFloat(.5f,
                                                                                                         0),
                                                                                        Keyframe
                                                                                                .ofFloat(.6f,
                                                                                                         0),
                                                                                        Keyframe
                                                                                                .ofFloat(.7f,
                                                                                                         0),
                                                                                        Keyframe
                                                                                                .ofFloat(.8f,
                                                                                                         0),
                                                                                        Keyframe
                                                                                                .ofFloat(.9f,
                                                                                                         0),
                                                                                        Keyframe
                                                                                                .ofFloat(1f,
                                                                                                         0)))
                .setDuration(2500);
    }

    /*
    晃动的动画
     */
    public static ObjectAnimator createShakeAnimator(View view) {
        // The amplitude comes from the spacing_medium dimension, converted to whole pixels, so it
        // scales with screen density instead of being a fixed pixel count.
        int medium = view.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        // TRANSLATION_X is an offset from the layout position, so 0 means the normal spot. Over
        // 2500 ms, the view swings to -medium at 50 ms and +medium at 150 ms, then alternates at
        // 250, 350, 425 and 500 ms. It eases back to 0 at 750 ms and stays still for the last 1750
        // ms. With medium = 16 px, each swing crosses 32 px. The final keyframe is 0, so the view
        // ends where it started.
        return ObjectAnimator
                .ofPropertyValuesHolder(view,
                                        PropertyValuesHolder
                                                .ofKeyframe(View.TRANSLATION_X,
                                                            Keyframe.ofFloat(0f, 0),
                                                            Keyframe.ofFloat(0.02f, -medium),
                                                            Keyframe.ofFloat(0.06f, medium),
                                                            Keyframe.ofFloat(0.10f, -medium),
                                                            Keyframe.ofFloat(0.14f, medium),
                                                            Keyframe.ofFloat(0.17f, -medium),
                                                            Keyframe.ofFloat(0.20f, medium),
                                                            Keyframe.ofFloat(0.30f, 0),
                                                            Keyframe.ofFloat(1.00f, 0))

                       )
                .setDuration(2500);
    }
}
