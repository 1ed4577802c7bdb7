/*
 * Supplies the English text for the survey screens, overriding methods of LocalizedStrings so that
 * each returns a fixed literal. None of the methods takes arguments or reads state, so any
 * instance yields the same strings.
 */
package com.pollfish.strings;

/**
 * Final, like every method in it, so these strings cannot be altered by a subclass.
 */
public final class EnglishStrings extends LocalizedStrings {

    @Override
    public final String enterPrizeDraw() {
        return "Enter our prize draw";
    }

    @Override
    public final String winIconHint() {
        return "If you win, you will see this icon";
    }

    @Override
    public final String surveyInfoTitle() {
        return "SURVEY INFO";
    }

    @Override
    public final String notifiedViaApp() {
        return "You will be notified via this app";
    }

    /**
     * Differs from continueSurvey here, so the two buttons read differently in English.
     */
    @Override
    public final String takeSurvey() {
        return "TAKE THE SURVEY";
    }

    @Override
    public final String continueSurvey() {
        return "CONTINUE SURVEY";
    }

    @Override
    public final String winnerTitle() {
        return "CONGRATULATIONS YOU 'VE WON";
    }

    @Override
    public final String emailPrompt() {
        return "Enter your email address";
    }

    /**
     * Ends with a space, so any text concatenated after it stays separated from the label.
     */
    @Override
    public final String estimatedTime() {
        return "ESTIMATED SURVEY TIME ";
    }

    @Override
    public final String chooseOne() {
        return "PLEASE CHOOSE ONE";
    }

    @Override
    public final String selectMultiple() {
        return "YOU MAY SELECT MULTIPLE ANSWERS";
    }

    @Override
    public final String surveyReward() {
        return "SURVEY REWARD";
    }

    @Override
    public final String questionProgress() {
        return "QUESTION PROGRESS";
    }

    @Override
    public final String info() {
        return "INFO";
    }

    @Override
    public final String tapIndicator() {
        return "Tap the indicator";
    }

    /**
     * termsTitle is the upper-case heading, while termsLabel and termsLink return the same
     * mixed-case text; changing one does not change the other.
     */
    @Override
    public final String termsTitle() {
        return "TERMS & CONDITIONS";
    }

    @Override
    public final String termsLabel() {
        return "Terms & Conditions";
    }

    @Override
    public final String byTakingSurvey() {
        return "By taking this survey";
    }

    /**
     * Returns a different word from ok, so the two stay distinct in English.
     */
    @Override
    public final String done() {
        return "DONE";
    }

    @Override
    public final String drawDate() {
        return "Draw will be held on";
    }

    @Override
    public final String acceptOur() {
        return "You accept our";
    }

    @Override
    public final String close() {
        return "CLOSE";
    }

    @Override
    public final String termsLink() {
        return "Terms & Conditions";
    }

    @Override
    public final String back() {
        return "BACK";
    }

    @Override
    public final String invalidEmail() {
        return "Not a valid email address";
    }

    @Override
    public final String noThanks() {
        return "NO THANKS";
    }

    @Override
    public final String scrollDown() {
        return "SCROLL DOWN";
    }

    @Override
    public final String ok() {
        return "OK";
    }

    @Override
    public final String completeSurvey() {
        return "Complete our short survey";
    }

    @Override
    public final String refresh() {
        return "REFRESH";
    }
}
