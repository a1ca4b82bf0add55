package com.fenravio.library.recommendation;

import android.widget.EditText;

import com.fenravio.library.api.model.Recommendations;

/**
 * Told of the stickers recommended for the text typed in a field.
 */
public interface RecommendationListener {
    void onStickersRecommended(EditText view, String text, Recommendations recommendations);
}
