/*
 * Tests of the content screens: each opens a screen through AppTestSupport, takes the DynamicView
 * that sits as first child of the screen's container, and walks its view tree with find to check
 * texts, circle drawables, padding and buttons. A button click is checked by the next intent the
 * activity started, read through assertBrowserOpened, and one analytics hit is checked by polling
 * Robolectric's captured log in eventSent. find returns views in tree order, so list indexes such
 * as get(0) refer to the first match in that order.
 */
package de.galrira.mammutsafetyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import de.galrira.mammutsafetyapp.dynamicview.DynamicButton;
import de.galrira.mammutsafetyapp.dynamicview.DynamicButtonFacebook;
import de.galrira.mammutsafetyapp.dynamicview.DynamicColorWrapper;
import de.galrira.mammutsafetyapp.dynamicview.DynamicImage;
import de.galrira.mammutsafetyapp.dynamicview.DynamicView;
import de.galrira.mammutsafetyapp.helper.style.CircleListItemView;
import de.galrira.mammutsafetyapp.helper.style.CircledTextView;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.mainscreens.alpineschool.AlpineschoolFragment;
import de.galrira.mammutsafetyapp.mainscreens.equipment.EquipmentFragment;
import de.galrira.mammutsafetyapp.mainscreens.info.InfoFragment;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;

/** The equipment, alpine school and info screens, built by DynamicView from their raw JSON. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Test
    public void equipmentShowsItsListAndPadsTheFirstParagraphFromTheArm() {
        MainActivity activity = AppTestSupport.startApp();
        MainNavigationFragment screen = AppTestSupport.open(activity, MainMenuModel.TAG_EQUIPMENT, 0);
        assertTrue(screen instanceof EquipmentFragment);

        DynamicView content = content(screen, R.id.equipment_container);
        // Twelve top-level children; child 1 is the intro paragraph.
        assertEquals(12, content.getChildCount());
        TextView first = (TextView) content.getChildAt(1);
        assertEquals(activity.getString(R.string.equipment_intro), first.getText().toString());

        ImageView arm = (ImageView) screen.getView().findViewById(R.id.equipment_arm);
        // Lets the pending layout run so the arm has a height and the padding derived from it is
        // set.
        AppTestSupport.idle();
        assertTrue(arm.getHeight() > 0);
        // Padding is the arm's height divided by 2.4 and truncated: an arm of 240 px gives 100 px.
        assertEquals((int) (arm.getHeight() / 2.4), first.getPaddingTop());
        // the paragraph lies beside the arm, not under it
        assertTrue(screen.getView().findViewById(R.id.equipment_container).getRight() <= arm.getLeft());

        // find searches nested children too, so items inside wrappers are counted.
        List<CircleListItemView> items = find(content, CircleListItemView.class);
        assertEquals(6, items.size());
        TextView itemText = (TextView) items.get(0).findViewById(R.id.text);
        CircledTextView itemCircle = (CircledTextView) items.get(0).findViewById(R.id.circled_text);
        assertEquals(activity.getString(R.string.equipment_transceiver), itemText.getText().toString());
        // The first item's circle shows its number and a red background, while the fourth item's
        // is black.
        assertEquals("1", itemCircle.getText().toString());
        assertEquals(R.drawable.circle_red, drawableId(itemCircle));
        assertEquals(R.drawable.circle_black, drawableId(items.get(3).findViewById(R.id.circled_text)));

        // a button without tracking label opens its url
        find(content, DynamicButton.class).get(0).performClick();
        // The url comes from the string resource, so a change of that resource is checked here
        // too.
        assertBrowserOpened(activity, R.string.content_url_avalanches);
    }

    @Test
    public void alpineSchoolShowsImageCircledCoursesAndButtonsThatOpenTheBrowser() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        MainNavigationFragment screen = AppTestSupport.open(activity, MainMenuModel.TAG_ALPINESCHOOL, 0);
        assertTrue(screen instanceof AlpineschoolFragment);

        DynamicView content = content(screen, R.id.info_container);
        // Child 0 is the image, identified by the resource it was loaded from, and child 1 the
        // headline.
        assertEquals(R.drawable.alpineschool_image,
                shadowOf(((DynamicImage) content.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.alpineschool_headline),
                ((TextView) content.getChildAt(1)).getText().toString());

        List<CircledTextView> circles = find(content, CircledTextView.class);
        assertEquals(3, circles.size());
        // The three course circles are green, yellow and red in tree order.
        assertEquals(R.drawable.circle_green, drawableId(circles.get(0)));
        assertEquals(R.drawable.circle_yellow, drawableId(circles.get(1)));
        assertEquals(R.drawable.circle_red, drawableId(circles.get(2)));

        List<DynamicButton> buttons = find(content, DynamicButton.class);
        assertEquals(2, buttons.size());
        buttons.get(0).performClick();
        assertBrowserOpened(activity, R.string.alpineschool_url_courses);
        // The tracked click shows up as an event hit with this label in the log.
        assertTrue(eventSent("Alpine School Courses"));
        // The second button is a DynamicButtonFacebook, and its click still leads to a browser
        // intent.
        assertTrue(buttons.get(1) instanceof DynamicButtonFacebook);
        buttons.get(1).performClick();
        assertBrowserOpened(activity, R.string.alpineschool_url_facebook);
    }

    @Test
    public void infoShowsClickableLinksWithoutUnderlineAndLeavesOutOtherPlatforms() {
        MainActivity activity = AppTestSupport.startApp();
        MainNavigationFragment screen = AppTestSupport.open(activity, MainMenuModel.TAG_INFO, 0);
        assertTrue(screen instanceof InfoFragment);
        assertEquals("Info", screen.getTrackingName());

        DynamicView content = content(screen, R.id.info_container);
        // Child 3 is the sources paragraph holding two links.
        TextView sources = (TextView) content.getChildAt(3);
        assertTrue(sources.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) sources.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        // draw the first link as the text layout does: every character style over it, in order
        TextPaint paint = new TextPaint();
        int start = text.getSpanStart(links[0]);
        // Spans covering the link's first character are applied in the order getSpans returns
        // them; a later style overrides an earlier one, so a false underline means some style
        // after the URLSpan cleared it.
        for (CharacterStyle style : text.getSpans(start, start + 1, CharacterStyle.class)) {
            style.updateDrawState(paint);
        }
        assertFalse(paint.isUnderlineText());
        // The expected colour is the textColor of R.style.Link, with 0 as fallback if the
        // attribute is not found.
        assertEquals(activity.obtainStyledAttributes(R.style.Link, new int[] {android.R.attr.textColor})
                .getColor(0, 0), paint.getColor());
        // The span is clicked directly, so the intent comes from URLSpan and not from a touch on
        // the text.
        links[0].onClick(sources);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.avalanches.org/", link.getDataString());

        DynamicColorWrapper wrapper = find(content, DynamicColorWrapper.class).get(0);
        // The first colour wrapper holds three circles and at least one button.
        assertEquals(3, find(wrapper, CircledTextView.class).size());
        find(wrapper, DynamicButton.class).get(0).performClick();
        assertBrowserOpened(activity, R.string.content_url_avalanches);

        // the android entry is shown, the one marked for another platform is left out
        List<String> texts = new ArrayList<>();
        for (TextView view : find(content, TextView.class)) {
            texts.add(view.getText().toString());
        }
        assertTrue(texts.contains(activity.getString(R.string.info_location_android)));
        assertFalse(texts.contains(activity.getString(R.string.info_location_ios)));
        // Six top-level children remain once the other platform's entry is left out.
        assertEquals(6, content.getChildCount());
    }

    /** The analytics library runs dry and logs each hit it would send, from its own thread. */
    private static boolean eventSent(String label) throws InterruptedException {
        // Up to 50 polls 100 ms apart, about five seconds, since the hit is logged from another
        // thread.
        for (int i = 0; i < 50; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // The trailing comma makes the label match whole, so a label that only starts with
                // this one does not count.
                if (item.msg.contains("t=event") && item.msg.contains("el=" + label + ",")) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static DynamicView content(MainNavigationFragment screen, int containerId) {
        // The screen places its DynamicView as first child of the given container.
        return (DynamicView) ((ViewGroup) screen.getView().findViewById(containerId)).getChildAt(0);
    }

    private static int drawableId(View view) {
        // Reads the resource id of the background drawable.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void assertBrowserOpened(MainActivity activity, int urlId) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(urlId), intent.getDataString());
    }

    /**
     * Depth-first, the view itself before its children, so the result keeps the tree's order; the
     * root is included when it matches.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
