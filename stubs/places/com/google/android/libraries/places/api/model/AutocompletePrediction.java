// Stand-in for the Places SDK's AutocompletePrediction (stubs/): one address from the local list.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String primaryText;
    private final String secondaryText;

    public AutocompletePrediction(String primaryText, String secondaryText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    /**
     * The style is not applied; the app passes null.
     */
    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        // The SDK styles the matched substrings with matchStyle.
        return new SpannableString(primaryText);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return new SpannableString(secondaryText);
    }

    /**
     * primaryText + ", " + secondaryText.
     */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(primaryText + ", " + secondaryText);
    }
}
