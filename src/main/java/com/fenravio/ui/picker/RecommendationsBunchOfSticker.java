/*
 * Represents the recommendations tab. It keeps the fixed recommendations origin so tab matching
 * can find it. Once recommendations are set, the origin used for tracking switches to one built
 * from the response's request id. Before the first set, tracking uses the fixed origin.
 */
package com.fenravio.ui.picker;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.api.model.Recommendations;

class RecommendationsBunchOfSticker extends PredefinedBunchOfSticker {

    String recommendationOrigin;

    public RecommendationsBunchOfSticker(@StringRes int emptyPageMessage,
                                         @DrawableRes int tabImage,
                                         @IdRes int tabImageId) {
        super(InsertionOrigin.Name.recommendations.toString(),
              emptyPageMessage, tabImage, tabImageId);
    }

    public void setRecommendations(Recommendations recommendations) {
        // The tracking origin is updated before the items are replaced, so taps on the new
        // stickers report this response's request.
        recommendationOrigin = InsertionOrigin.forRecommendation(recommendations.requestId);
        setItems(recommendations.stickers);
    }

    @Override
    public String originForTracker() {
        return recommendationOrigin != null ? recommendationOrigin : origin;
    }
}
