/*
 * Robolectric tests drive ShowRecipeActivity from the recipe list, through its three pager tabs,
 * step timers and reset dialog, checking both the views and the Realm store. Most tests seed the
 * four sample recipes, open one by its key with show, then reach a tab with page and a row with
 * row, which scrolls and lays the RecyclerView out in a fixed window so its view holders exist.
 * Timer tests build CountService by hand from the intent the activity queued and move the
 * countdown by advancing the main Looper's clock. The last test calls the Utils time conversions
 * directly.
 */
package com.dramerio.dev.saltea;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerio.dev.saltea.adapters.ShowActivitySectionsPagerAdapter;
import com.dramerio.dev.saltea.data.Ingredient;
import com.dramerio.dev.saltea.data.Recipe;
import com.dramerio.dev.saltea.data.Step;
import com.dramerio.dev.saltea.services.CountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.realm.Realm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowRecipeActivityTest {

    private static ShowRecipeActivity show(Intent intent) {
        // setup() takes the activity through its whole start-up, so its views and pager exist when
        // this returns.
        return Robolectric.buildActivity(ShowRecipeActivity.class, intent).setup().get();
    }

    private static ShowRecipeActivity show(Recipe recipe) {
        // The recipe is passed by key under the same extra ListActivity puts on its intent, as the
        // first test checks.
        return show(new Intent().putExtra(ListActivity.EXTRA_RECIPE_KEY, recipe.getKey()));
    }

    /** Switches the pager to a tab and returns that page's view. */
    private static View page(ShowRecipeActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.activity_show_container);
        pager.setCurrentItem(tab);
        // Idling lets the pager attach the chosen tab's fragment before the adapter is asked for
        // it.
        shadowOf(getMainLooper()).idle();
        return ((ShowActivitySectionsPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }

    /** Lays the list out in a small window. */
    private static void layout(RecyclerView list) {
        // RecyclerView creates view holders only in a layout pass; at 200 px tall just a few rows
        // fit, so row must scroll before asking for a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
    }

    /** Scrolls the list to a row and returns that row's view. */
    private static View row(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        list.scrollToPosition(position);
        // scrollToPosition only records the target; this layout pass binds that row, so the lookup
        // below finds a holder.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main Looper, a quarter second of its clock at a time, until the condition holds. */
    private static void idleUntil(SampleData.Condition condition) {
        SampleData.idleUntil(() -> {
            // Each check first moves the Looper's clock on 250 ms so delayed posts run, while
            // SampleData.idleUntil sleeps 20 ms of real time between checks for worker threads,
            // failing after 10 s.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.holds();
        });
    }

    private static int resId(ImageView view) {
        // Icons are compared by the resource id their drawable was made from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAListRowOpensThatRecipeWithTitleImageAndTabs() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        final ListView rows = list.findViewById(R.id.recipe_list);
        // No seed here: opening ListActivity stores the sample recipes itself, and the rows appear
        // once the background write posts back.
        SampleData.idleUntil(() -> rows.getAdapter().getCount() == 4);
        // Position and id 2 are expected to hold "Fideuà", as the next assertions check.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);

        // The started activity is only recorded, not launched, so the test builds
        // ShowRecipeActivity from that intent itself.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowRecipeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SampleData.recipe("Fideuà").getKey(), intent.getStringExtra(ListActivity.EXTRA_RECIPE_KEY));

        ShowRecipeActivity show = show(intent);
        assertEquals("Fideuà", ((Toolbar) show.findViewById(R.id.activity_show_toolbar)).getTitle());
        final ImageView header = show.findViewById(R.id.show_recipe_img_title);
        // The header image loads asynchronously; its drawable is null until then.
        idleUntil(() -> header.getDrawable() != null);
        TabLayout tabs = show.findViewById(R.id.activity_show_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Summary", tabs.getTabAt(0).getText());
        assertEquals("Ingredients", tabs.getTabAt(1).getText());
        assertEquals("Steps", tabs.getTabAt(2).getText());
    }

    @Test
    public void summaryTabShowsServingsPrepTimeCategoriesAndDescription() {
        SampleData.seed();
        Recipe paella = SampleData.recipe("Paella");
        View summary = page(show(paella), 0);

        assertEquals(R.drawable.ic_ps_4, resId(summary.findViewById(R.id.summary_people_served)));
        // 4860 s of steps
        assertEquals("81 min", ((TextView) summary.findViewById(R.id.summary_prep_time)).getText().toString());
        // Paella fills the four category slots in this order and leaves the fifth gone.
        int[] slots = {R.id.summary_cat1, R.id.summary_cat2, R.id.summary_cat3, R.id.summary_cat4};
        int[] icons = {R.drawable.cat_ic_arroz, R.drawable.cat_ic_pollo, R.drawable.cat_ic_guiso, R.drawable.cat_ic_medio};
        for (int i = 0; i < 4; i++) {
            final ImageView cat = summary.findViewById(slots[i]);
            assertEquals(View.VISIBLE, cat.getVisibility());
            // Each category icon loads asynchronously; it is a BitmapDrawable, so its resource id
            // is read from the bitmap rather than from the drawable.
            idleUntil(() -> cat.getDrawable() != null);
            assertEquals(icons[i], shadowOf(((BitmapDrawable) cat.getDrawable()).getBitmap()).getCreatedFromResId());
        }
        assertEquals(View.GONE, summary.findViewById(R.id.summary_cat5).getVisibility());
        assertEquals(paella.getDescription(), ((TextView) summary.findViewById(R.id.summary_text)).getText().toString());
    }

    @Test
    public void tappingAnIngredientPutsItOnTheCartAndTakesItOff() {
        SampleData.seed();
        Recipe paella = SampleData.recipe("Paella");
        Ingredient rice = paella.getIngredients().get(0);
        RecyclerView list = (RecyclerView) page(show(paella), 1);
        Realm realm = Realm.getDefaultInstance();

        row(list, 0).performClick();
        // The row is looked up again after the click, since the click may rebind it.
        ImageView icon = row(list, 0).findViewById(R.id.recyclerview_ingredient_image);
        assertEquals(R.drawable.ic_remove_cart_circle, resId(icon));
        // A shopping value below 2 counts as on the cart here: after one tap the first such
        // ingredient is the rice, after a second tap none remain.
        assertEquals(rice.getKey(), realm.where(Ingredient.class).lessThan("shopping", 2).findFirst().getKey());

        row(list, 0).performClick();
        icon = row(list, 0).findViewById(R.id.recyclerview_ingredient_image);
        assertEquals(R.drawable.ic_add_cart_circle, resId(icon));
        assertEquals(0, realm.where(Ingredient.class).lessThan("shopping", 2).count());
    }

    /** Taps a step's play view and runs the intent it starts through CountService until the first tick. */
    private static CountService startTimer(ShowRecipeActivity activity, RecyclerView steps, int position, Step step) {
        // Tapping play on a step that isn't counting queues a "start" intent and marks the step as
        // counting before any service runs.
        row(steps, position).findViewById(R.id.step_play).performClick();
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals("start", start.getStringExtra("ACTION"));
        assertEquals(step.getKey(), start.getStringExtra("STEP_KEY"));
        assertTrue(step.getIsCounting());
        // Robolectric doesn't run queued services, so the service is built and handed the intent
        // with start id 7.
        CountService service = Robolectric.buildService(CountService.class, start).create().get();
        service.onStartCommand(start, 0, 7);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The notification is read under id 7, the number passed as start id.
        Notification first = shadowOf(manager).getNotification(7);
        // The timer starts on another thread; its first tick posts the notification again
        SampleData.idleUntil(() -> shadowOf(manager).getNotification(7) != first);
        return service;
    }

    @Test
    public void stepTimerCountsDownNotifiesAndFinishesOnTheSoundChannel() {
        SampleData.seed();
        Recipe fideua = SampleData.recipe("Fideuà");
        Step step = fideua.getSteps().get(4); // 180 s
        ShowRecipeActivity activity = show(fideua);
        CountService service = startTimer(activity, (RecyclerView) page(activity, 2), 4, step);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // 60 s of clock leaves 180 − 60 = 120 s, shown as "2 min left".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(120, step.getCurrentTime());
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("2 min left", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification opens the steps tab at this step
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        ShowRecipeActivity reopened = show(stack[stack.length - 1]);
        assertEquals(2, ((ViewPager) reopened.findViewById(R.id.activity_show_container)).getCurrentItem());
        RecyclerView steps = (RecyclerView) page(reopened, 2);
        // The scroll to the running step is posted, so the clock moves on before layout checks
        // that row 4 is first visible.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        layout(steps);
        assertEquals(4, ((LinearLayoutManager) steps.getLayoutManager()).findFirstVisibleItemPosition());

        // Another 120 s brings the total to 180 s: the step finishes and its time goes back to the
        // full 180.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(step.getIsFinished());
        assertFalse(step.getIsCounting());
        assertEquals(180, step.getCurrentTime());
        assertEquals("Sound", shadowOf(manager).getNotification(7).getChannelId());
        // With no other timer left, the service stops itself
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stoppingAStepCancelsItsTimerAndResetsItsTime() {
        SampleData.seed();
        Recipe fideua = SampleData.recipe("Fideuà");
        Step step = fideua.getSteps().get(4);
        ShowRecipeActivity activity = show(fideua);
        RecyclerView steps = (RecyclerView) page(activity, 2);
        CountService service = startTimer(activity, steps, 4, step);
        // 10 s of clock gives 180 − 10 = 170.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(170, step.getCurrentTime());

        // Tapping play on a counting step queues "stop" for it instead of "start".
        row(steps, 4).findViewById(R.id.step_play).performClick();
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals("stop", stop.getStringExtra("ACTION"));
        assertEquals(step.getKey(), stop.getStringExtra("STEP_KEY"));
        service.onStartCommand(stop, 0, 8);
        // With 30 more seconds the time stays at its full 180, showing that the stop canceled the
        // timer rather than paused it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(180, step.getCurrentTime());
        assertFalse(step.getIsCounting());
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void resetButtonAsksThenStopsCountingStepsAndClearsFinishedOnes() {
        SampleData.seed();
        Recipe fideua = SampleData.recipe("Fideuà");
        Step counting = fideua.getSteps().get(0);
        Step finished = fideua.getSteps().get(1);
        Realm realm = Realm.getDefaultInstance();
        // Realm objects may only be changed inside a transaction; step 0 is marked counting and
        // step 1 finished.
        realm.beginTransaction();
        counting.setIsCounting(true);
        finished.setIsFinished(true);
        realm.commitTransaction();
        ShowRecipeActivity activity = show(fideua);
        page(activity, 2);

        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The view at index 2 of the content root opens the dialog tagged resetStepsDialog.
        screen.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("resetStepsDialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // With a counting step present, the dialog shows the message for an active recipe.
        assertEquals(activity.getString(R.string.dialog_reset_recipe_active),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals("stop", stop.getStringExtra("ACTION"));
        assertEquals(counting.getKey(), stop.getStringExtra("STEP_KEY"));
        // Only the counting step gets a stop intent; the finished step is just cleared in the
        // store.
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(finished.getIsFinished());
    }

    @Test
    public void timeConversionsBetweenHourMinuteFieldsAndSeconds() {
        // 1 h and 30 min give 3600 + 1800 = 5400 s; null and "" each count as zero.
        assertEquals(5400, Utils.convertTimeStringToLong("1", "30"));
        assertEquals(0, Utils.convertTimeStringToLong(null, ""));
        assertEquals(-3600, Utils.convertTimeStringToLong("-1", null));
        // A leading space is not trimmed, so parsing fails.
        assertThrows(NumberFormatException.class, () -> Utils.convertTimeStringToLong(" 1", "0"));
        // Seconds left over are dropped; hours are not capped
        assertArrayEquals(new String[]{"01", "30"}, Utils.convertTimeLongToString(5430));
        assertArrayEquals(new String[]{"100", "00"}, Utils.convertTimeLongToString(360000));
        // −60 s gives minute "-1" with hours "00".
        assertArrayEquals(new String[]{"00", "-1"}, Utils.convertTimeLongToString(-60));
    }
}
