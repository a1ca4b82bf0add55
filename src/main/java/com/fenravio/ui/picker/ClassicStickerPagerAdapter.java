/*
 * Builds the classic picker's bunch list in a fixed order: recommendations at index 0, recent at 1
 * and popular at 2, followed by one bunch per user pack. Each setter replaces the items of one
 * slot by its index and then calls notifyDataSetChanged so the pager redraws. The index-based
 * setters depend on the order set up in the constructor.
 */
package com.fenravio.ui.picker;

import com.fenravio.library.InsertionOrigin;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Recommendations;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.ui.R;

import java.util.Collections;
import java.util.List;

public final class ClassicStickerPagerAdapter extends StickerPagerAdapter {

    ClassicStickerPagerAdapter() {
        // Empty-page message 0 means this bunch has no pages, and so no visible content, while it
        // holds no stickers.
        bunches.add(new RecommendationsBunchOfSticker(
                0, R.drawable.recommendation, R.id.recommendations_tab));
        bunches.add(new PredefinedBunchOfSticker(
                InsertionOrigin.Name.recent.toString(), R.string.fenravio_empty_stickers_history,
                R.drawable.recent_off, R.id.recent_tab));
        bunches.add(new PredefinedBunchOfSticker(
                InsertionOrigin.Name.popular.toString(), R.string.fenravio_empty_stickers_popular,
                R.drawable.popular_off, R.id.popular_tab));
    }

    public void setUserPacks(List<UserPack> userPacks) {
        // Keeping only the first three bunches drops the previous pack bunches, so repeated calls
        // replace the packs rather than append them. For example, 3 fixed bunches plus 5 packs
        // shrink back to 3 before the new list is added.
        bunches.truncate(3);
        for (UserPack userPack : userPacks) {
            Pack pack = userPack.pack;
            bunches.add(new PackBunchOfSticker(pack));
        }
        notifyDataSetChanged();
    }

    public void setRecommendations(Recommendations recommendations) {
        // The constructor always puts the recommendations bunch at index 0.
        RecommendationsBunchOfSticker bunchOfSticker = bunches.get(0);
        bunchOfSticker.setRecommendations(recommendations);
        notifyDataSetChanged();
    }

    public void clearRecommendations() {
        // An empty list brings this bunch's pageCount back to 0.
        bunches.<RecommendationsBunchOfSticker>get(0).setItems(Collections.<Sticker>emptyList());
        notifyDataSetChanged();
    }

    public void setRecent(List<Sticker> stickers) {
        bunches.get(1).setItems(stickers);
        notifyDataSetChanged();
    }

    public void setPopular(List<Sticker> stickers) {
        bunches.get(2).setItems(stickers);
        notifyDataSetChanged();
    }
}
