/*
 * getInstance picks a concrete subclass from the device language and builds a new one on every
 * call; the class itself holds no state. Callers read either the abstract labels directly, as the
 * survey panel does with questionProgress for its progress bar, or the final getters. Each getter
 * returns one label or joins a label with a number or with a second label. Several getters share a
 * label, so changing one override changes the text on more than one screen.
 */
package com.pollfish.strings;

import java.util.Locale;

/**
 * The SDK's user-facing texts. Each language overrides the abstract labels; the getters name the
 * place a label is shown and pick the label for it.
 */
public abstract class LocalizedStrings {

    /**
     * Greek for a device set to Greek, English for every other language.
     */
    public static LocalizedStrings getInstance() {
        // The default locale is read on every call, so a locale change reaches the next caller. A
        // region variant such as el_GR still counts as Greek, because only the language part is
        // compared.
        if ("el".equals(Locale.getDefault().getLanguage())) {
            return new GreekStrings();
        }
        return new EnglishStrings();
    }

    public abstract String enterPrizeDraw();

    public abstract String winIconHint();

    public abstract String surveyInfoTitle();

    public abstract String notifiedViaApp();

    public abstract String takeSurvey();

    public abstract String continueSurvey();

    public abstract String winnerTitle();

    public abstract String emailPrompt();

    public abstract String estimatedTime();

    public abstract String chooseOne();

    public abstract String selectMultiple();

    public abstract String surveyReward();

    public abstract String questionProgress();

    public abstract String info();

    public abstract String tapIndicator();

    public abstract String termsTitle();

    public abstract String termsLabel();

    public abstract String byTakingSurvey();

    public abstract String done();

    public abstract String drawDate();

    public abstract String acceptOur();

    public abstract String close();

    public abstract String termsLink();

    public abstract String back();

    public abstract String invalidEmail();

    public abstract String noThanks();

    public abstract String scrollDown();

    public abstract String ok();

    public abstract String completeSurvey();

    public abstract String refresh();

    // intro screen
    public final String getTakeSurveyText() {
        return takeSurvey();
    }

    public final String getWelcomeText() {
        return completeSurvey();
    }

    public final String getPointsText(int credits) {
        // For 25 credits this is the reward label, a colon, a space and 25.
        return surveyReward() + ": " + credits;
    }

    // footer of the intro screen
    public final String getFooterBulletText() {
        return enterPrizeDraw();
    }

    public final String getFirstItemText() {
        return winIconHint();
    }

    public final String getSecondItemText() {
        return notifiedViaApp();
    }

    public final String getButtonText() {
        return continueSurvey();
    }

    // questions
    public final String getPoweredBy() {
        return chooseOne();
    }

    public final String getTextQuestionHint() {
        return chooseOne();
    }

    public final String getMultichoiceHint() {
        return selectMultiple();
    }

    /**
     * getSubmit, getSubmitButtonText and getSendText all return done(), so they always read alike.
     */
    public final String getSubmit() {
        return done();
    }

    public final String getSubmitButtonText() {
        return done();
    }

    // completion screen
    public final String getCompletionTitle() {
        // Same label as the prefix that getPointsText puts before the credits.
        return surveyReward();
    }

    /**
     * Same label as getFooterBulletText; getCaptionText likewise repeats getSecondItemText.
     */
    public final String getSubmitText() {
        return enterPrizeDraw();
    }

    public final String getContinueText() {
        return ok();
    }

    public final String getAwardButtonText() {
        return noThanks();
    }

    public final String getCaptionText() {
        return notifiedViaApp();
    }

    public final String getTermsPrompt() {
        // Labels A and B give "A, B"; the link text comes separately from getTermsLinkText.
        return byTakingSurvey() + ", " + acceptOur();
    }

    public final String getTermsLinkText() {
        return termsLink();
    }

    public final String getRefreshButtonText() {
        return refresh();
    }

    // award info screen
    public final String getAwardInfoText() {
        return winnerTitle();
    }

    public final String getFeedbackTitle() {
        return emailPrompt();
    }

    public final String getErrorText() {
        return invalidEmail();
    }

    public final String getSendText() {
        return done();
    }
}
