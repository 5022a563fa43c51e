/*
 * Replaces the page and home transitions of PagesController with horizontal slides measured in
 * widths of the animated view itself, and passes any other animation type to the base class. Page
 * and home animations live in two separate identical switches, so editing one does not change the
 * other.
 */
package com.syteria.reader.ui.general;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;

public class LinearPagesController extends PagesController
{

    public LinearPagesController(ManagedContextBase mumContext) {
        super(mumContext);
    }

    @Override
    protected Animation newPageAnimation(AnimationType animationType, Controller controller) {
        Animation anim;
        switch (animationType) {

        case IN:
            // Enters from one full width to the right: a 400px-wide view starts at x offset 400
            // and ends at 0, and both y values stay 0.
            anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            break;

        case OUT:
            // Leaves to the right, moving from 0 to one full width, the reverse of IN.
            anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            break;

        case UP:
            // UP is a horizontal slide too: the view enters from one width to the left, -400 to 0
            // for a 400px view.
            anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            break;

        case DOWN:
            // DOWN leaves to the left, from 0 to minus one width, reversing UP just as OUT
            // reverses IN.
            anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            break;

        default:
            anim = super.newPageAnimation(animationType, controller);
            break;

        }
        return anim;
    }

    @Override
    protected Animation newHomeAnimation(AnimationType animationType) {
        Animation anim;
        switch (animationType) {

        case IN:
            // The four slides repeat those of newPageAnimation and are returned for home
            // transitions.
            anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            break;

        case OUT:
            anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            break;

        case UP:
            anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            break;

        case DOWN:
            anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            break;

        default:
            anim = super.newHomeAnimation(animationType);
            break;

        }
        return anim;
    }

}
