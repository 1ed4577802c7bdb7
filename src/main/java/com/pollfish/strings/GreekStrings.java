/*
 * Supplies the Greek text for the same survey screens, overriding the LocalizedStrings methods
 * with fixed Greek literals. Each method is final and stateless, and returns the same string on
 * every call.
 */
package com.pollfish.strings;

public final class GreekStrings extends LocalizedStrings {

    @Override
    public final String enterPrizeDraw() {
        return "Μπείτε στην κλήρωση";
    }

    @Override
    public final String winIconHint() {
        return "Εαν κερδίσετε θα δείτε αυτή την ένδειξη";
    }

    @Override
    public final String surveyInfoTitle() {
        return "ΠΛΗΡΟΦΟΡΙΕΣ";
    }

    @Override
    public final String notifiedViaApp() {
        return "Θα ειδοποιηθείτε μέσω της εφαρμογής";
    }

    /**
     * takeSurvey and continueSurvey return the same text here, so both buttons read alike in
     * Greek.
     */
    @Override
    public final String takeSurvey() {
        return "ΣΥΝΕΧΕΙΑ";
    }

    @Override
    public final String continueSurvey() {
        return "ΣΥΝΕΧΕΙΑ";
    }

    @Override
    public final String winnerTitle() {
        return "ΣΥΓΧΑΡΗΤΗΡΙΑ ΚΕΡΔΙΣΑΤΕ!";
    }

    @Override
    public final String emailPrompt() {
        return "Εισάγετε το e-mail σας";
    }

    /**
     * Ends with a space, like the English version, so text appended after it stays separated.
     */
    @Override
    public final String estimatedTime() {
        return "ΕΚΤΙΜΗΣΗ ΧΡΟΝΟΥ ";
    }

    @Override
    public final String chooseOne() {
        return "ΠΑΡΑΚΑΛΩ ΕΠΙΛΕΞΤΕ ΜΙΑ";
    }

    @Override
    public final String selectMultiple() {
        return "ΠΟΛΛΑΠΛΗ ΕΠΙΛΟΓΗ";
    }

    @Override
    public final String surveyReward() {
        return "ΒΡΑΒΕΙΟ";
    }

    @Override
    public final String questionProgress() {
        return "ΠΡΟΟΔΟΣ ΕΡΩΤΗΣΕΩΝ";
    }

    @Override
    public final String info() {
        return "ΣΧΕΤΙΚΑ";
    }

    @Override
    public final String tapIndicator() {
        return "Πατήστε στην ακόλουθη ένδειξη";
    }

    @Override
    public final String termsTitle() {
        return "ΌΡΟΙ ΧΡΗΣΗΣ";
    }

    @Override
    public final String termsLabel() {
        return "Όροι Χρήσης";
    }

    @Override
    public final String byTakingSurvey() {
        return "Απαντώντας στο ερωτηματολόγιο";
    }

    /**
     * Returns the same text as ok, so in Greek the done and ok buttons are labelled identically.
     */
    @Override
    public final String done() {
        return "OK";
    }

    @Override
    public final String drawDate() {
        return "Η κλήρωση θα γίνει στις";
    }

    /**
     * Unlike the English version, this ends with a space, so text concatenated after it is already
     * separated.
     */
    @Override
    public final String acceptOur() {
        return "Αποδέχεστε τους ";
    }

    @Override
    public final String close() {
        return "ΚΛΕΙΣΙΜΟ";
    }

    /**
     * Differs from termsLabel in wording and capitalisation, so the two methods are not
     * interchangeable in Greek.
     */
    @Override
    public final String termsLink() {
        return "Όρους χρήσης";
    }

    @Override
    public final String back() {
        return "ΠΙΣΩ";
    }

    @Override
    public final String invalidEmail() {
        return "Μή έγκυρη διεύθυνση";
    }

    @Override
    public final String noThanks() {
        // Upper case, matching the other button labels in this class.
        return "ΌΧΙ ΕΥΧΑΡΙΣΤΩ";
    }

    @Override
    public final String scrollDown() {
        return "ΠΡΟΣ ΤΑ ΚΑΤΩ";
    }

    @Override
    public final String ok() {
        return "OK";
    }

    @Override
    public final String completeSurvey() {
        return "Συμπληρώστε τη σύντομη έρευνα";
    }

    @Override
    public final String refresh() {
        return "ΑΝΑΝΕΩΣΗ";
    }
}
