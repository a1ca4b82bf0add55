/*
 * Checks the sticker side of PickerView. Tabs follow the user's packs, and picks and the gallery
 * button reach the callback. Paging must not move the bunch on show. Recommendations add and drop
 * a suggestions tab, and answers that arrive too late are ignored. With no packs, the origin shown
 * first is the saved one, else recent. Layout sizes set per test fix how many stickers fit on a
 * page.
 */
package com.fenravio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.UserStickerPacks;
import com.fenravio.ui.picker.PickerPreferences;
import com.fenravio.ui.picker.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest extends PickerTestBase {

    @Test
    public void stickerPickerShowsTheUsersTabsAndPassesPicksOn() throws Exception {
        PickerView picker = show("stickers");
        // There are four tabs for this user, and the first pack is the bunch shown on open.
        await(() -> tabCount(picker) == 4);
        await(() -> "sticker_pack_1".equals(picker.getCurrentOrigin()));
        assertEquals(List.of(1, 2), ids(grid(picker)));

        grid(picker).getChildAt(1).performClick();
        picker.findViewById(R.id.fenravio_pack_gallery).performClick();
        assertEquals(List.of("2 sticker_pack_1", "gallery"), heard);
        ((View) picker.findViewById(R.id.recent_tab).getParent()).performClick();
        assertEquals("recent", picker.getCurrentOrigin());
        // Recent holds the sticker just picked, id 2.
        await(() -> ids(grid(picker)).equals(List.of(2)));

        // setActiveBunch(2) selects pack 2, which holds stickers 3 and 4.
        picker.setActiveBunch(2);
        assertEquals("sticker_pack_2", picker.getCurrentOrigin());
        await(() -> ids(grid(picker)).equals(List.of(3, 4)));
        Result<UserStickerPacks> packs = new Result<>();
        FenravioApi.get().getUserPacks(packs);
        // Keeping only the second pack removes one pack tab, leaving three.
        picker.updateUserPacks(result(packs).userPacks.subList(1, 2));
        assertEquals(3, tabCount(picker));
    }

    @Test
    public void theBunchOnShowStaysWhenAnEarlierOneGainsAPage() throws Exception {
        PickerView picker = show("stickers");
        await(() -> "sticker_pack_1".equals(picker.getCurrentOrigin()));
        // A sticker a page.
        picker.setLayoutParams(new FrameLayout.LayoutParams(100, 148));
        // At this size the first pack's grid shows only sticker 1.
        await(() -> ids(grid(picker)).equals(List.of(1)));
        // Picking sticker 1 puts it in recent.
        grid(picker).getChildAt(0).performClick();
        picker.setActiveBunch(2);
        ViewPager pager = (ViewPager) all(picker, ViewPager.class).get(0);
        int pages = pager.getAdapter().getCount();
        // Picking sticker 3 makes recent, a bunch before pack 2, gain a page. The pager must stay
        // on pack 2's page instead of sliding back by one.
        grid(picker).getChildAt(0).performClick();
        await(() -> pager.getAdapter().getCount() == pages + 1);
        assertEquals(List.of(3), ids(grid(picker)));
        assertEquals("sticker_pack_2", picker.getCurrentOrigin());
    }

    @Test
    public void recommendationsShowFirstAndLateOnesAreDropped() throws Exception {
        PickerView picker = show(null);
        await(() -> "sticker_pack_1".equals(picker.getCurrentOrigin()));
        // Even after 300 ms no suggestions tab has been added, so the tab count is still four.
        picker.showRecommendations("dog", 0);
        Thread.sleep(300);
        await(() -> tabCount(picker) == 4);

        // Two stickers a page.
        picker.setLayoutParams(new FrameLayout.LayoutParams(140, 148));
        picker.showRecommendations("hello dog");
        // The suggestions tab is added and selected.
        await(() -> tabCount(picker) == 5);
        assertEquals("suggestions", picker.getCurrentOrigin());
        // An answer with no stickers: the recent tab is marked.
        picker.showRecommendations("xylophone");
        await(() -> ((View) picker.findViewById(R.id.recent_tab).getParent()).isSelected());
        // The suggestions tab stays, so the count is still five.
        assertEquals(5, tabCount(picker));

        picker.showRecommendations("hello dog");
        View stickers = picker.findViewById(R.id.sticker_picker);
        // With two stickers a page, the first page shows 1 and 3, and the second page shows 4.
        await(() -> ids(grid(stickers)).equals(List.of(1, 3)));
        ((ViewPager) all(stickers, ViewPager.class).get(0)).setCurrentItem(1);
        await(() -> ids(grid(stickers)).equals(List.of(4)));
        grid(stickers).getChildAt(0).performClick();
        // The pick's origin is "recommend_" followed by a 36-character id of hex digits and
        // dashes.
        assertTrue(heard.get(0).matches("4 recommend_[0-9a-f-]{36}"));
        // Hidden on the suggestions' second page: the origin saved before them is on show again.
        picker.hideRecommendations();
        // Hiding drops the suggestions tab.
        assertEquals(4, tabCount(picker));
        assertEquals("sticker_pack_1", picker.getCurrentOrigin());
    }

    @Test
    public void theSavedOriginElseRecentIsShownFirstWithoutPacks() throws Exception {
        // A saved origin is shown on open in place of the first pack.
        new PickerPreferences(context).selectedOrigin("popular");
        PickerView picker = show("stickers");
        await(() -> "popular".equals(picker.getCurrentOrigin()));

        new PickerPreferences(context).selectedOrigin(null);
        Result<UserStickerPacks> packs = new Result<>();
        FenravioApi.get().getUserPacks(packs);
        // The first two packs are deleted, and result waits for each deletion to be answered.
        for (int i = 0; i < 2; i++) {
            Result<UserStickerPacks> removed = new Result<>();
            FenravioApi.get().deleteUserPack(result(packs).userPacks.get(i), removed);
            result(removed);
        }
        // The pick puts a sticker in recent, so recent has content. A new picker with no saved
        // origin then opens on recent, with two tabs.
        grid(picker).getChildAt(0).performClick();
        PickerView again = show("stickers");
        await(() -> "recent".equals(again.getCurrentOrigin()) && tabCount(again) == 2);
    }
}
