/*
 * getInstance gives one manager per process. Each public setter writes a volatile field and posts
 * applyState to the UI thread of the activity last passed to init; applyState copies every field
 * onto the views, so posts that run late or twice still end on the latest values. init posts
 * attach, which removes the old ball through detach, builds new views and ends with applyState.
 * The views and config are touched only inside those posted runnables, so they need no locking.
 */
package games.h365.sdk.floatballwidget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.utils.DensityUtil;

/**
 * The SDK's float ball: a round button added to the game activity's content view at the
 * configured size and gravity, and beside it a menu of the eight items that H365SDK handles
 * (0 balance, 1 top-up, 2 transaction record, 3 change password, 4 FAQ, 5 live chat, 6 notice,
 * 7 notifications). Tapping the ball opens or closes the menu and calls the ball listener;
 * tapping an item calls the item listener with its position and leaves the menu open.
 * <p>
 * The views carry tags to be found by: VIEW_TAG_BALL on the ball, VIEW_TAG_ITEM_PREFIX plus the
 * position on each item, VIEW_TAG_RED_DOT on the notification item's red dot. Items 0 to 6 are
 * TextViews; item 7 is a FrameLayout holding its label and the red dot.
 * <p>
 * Every public method may be called from any thread: H365SDK calls init from the config
 * download's background thread. The values are kept here and applied on the activity's UI
 * thread in call order, so a value set before the views exist still shows on them.
 */
public class FloatBallManager {
    private static final String TAG = "FloatBallManager";

    /**
     * These tags are the public way to reach the views, for example with findViewWithTag on the
     * content view.
     */
    public static final String VIEW_TAG_BALL = "h365_float_ball";
    public static final String VIEW_TAG_ITEM_PREFIX = "h365_float_ball_item_";
    public static final String VIEW_TAG_RED_DOT = "h365_float_ball_red_dot";

    public static final int ITEM_BALANCE = 0;
    /**
     * The only position whose visibility and red dot the stored state controls; the other
     * positions only report clicks.
     */
    public static final int ITEM_NOTIFICATION = 7;
    /**
     * Labels by position. The balance item shows the balance text instead of a label.
     */
    private static final String[] ITEM_LABELS = {null, "Top Up", "Transaction Record", "Change Password", "FAQ", "Live Chat", "Notice", "Notifications"};

    /**
     * Created lazily under the class lock in getInstance and never replaced.
     */
    private static FloatBallManager instance;

    public interface OnFloatBallClickListener {
        void onClick();
    }

    public interface OnFloatBallItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * The activity whose UI thread the posts go to. It is null before the first init, when setters
     * only store their values.
     */
    private volatile Activity activity;
    /**
     * Kept across init and read at click time, so it can be set before or after init.
     */
    private volatile OnFloatBallClickListener ballClickListener;
    private volatile OnFloatBallItemClickListener itemClickListener;

    // The state that the views show. init resets it, since it builds a new ball.
    private volatile boolean shown;
    private volatile boolean notificationItemVisible;
    private volatile int unreadCount;
    private volatile String balanceText;

    // The views and the config they were built with, touched on the UI thread only.
    private FloatBallConfig config;
    private LinearLayout root;
    private LinearLayout menu;
    private TextView balanceItem;
    private View notificationItem;
    private TextView redDot;

    private FloatBallManager() {
        resetState();
    }

    public static synchronized FloatBallManager getInstance() {
        if (instance == null)
            instance = new FloatBallManager();
        return instance;
    }

    /**
     * Builds the ball, hidden until show(), on the activity's window. A ball built by an earlier
     * init (an earlier activity or SDK instance) is removed first. The listeners are kept.
     */
    public void init(final Activity activity, final FloatBallConfig config) {
        Log.d(TAG, "init : size " + config.getSize() + ", gravity " + config.getGravity());
        // Because the state is reset here, values set before init are replaced by the defaults.
        // Values set after init are kept, even if attach has not run yet.
        resetState();
        // Set before posting, so setters called after init post to this activity, queued behind
        // attach.
        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attach(activity, config);
            }
        });
    }

    public void show() {
        // Set before posting, so if the views don't exist yet, the applyState at the end of attach
        // still shows the ball.
        shown = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyState();
                // bringToFront lifts the ball above views added to the content view after it.
                if (root != null)
                    root.bringToFront();
            }
        });
    }

    public void setNotificationItemVisibility(boolean visible) {
        notificationItemVisible = visible;
        // The shared runnable re-applies all the state, not only this field.
        runOnUiThread(applyStateRunnable);
    }

    /**
     * Shows the red dot with the count when unreadCount is above 0 and hides it otherwise.
     * H365SDK hides the notification item at init and calls this only with a count it fetched
     * after a login (or with 0 at logout), and nothing else turns the item back on. So any call
     * also makes the item visible: once the SDK has a count to show, the notification item is
     * reachable, even with nothing unread. Without a token, tapping it shows H365SDK's login tip.
     */
    public void setNotificationItemRedDot(int unreadCount) {
        this.unreadCount = unreadCount;
        notificationItemVisible = true;
        runOnUiThread(applyStateRunnable);
    }

    /**
     * The text of the balance item (position 0), e.g. the coin total or the updating text.
     */
    public void updateHCoinsBalanceText(String text) {
        // null is stored as "", so the field never holds null.
        balanceText = text == null ? "" : text;
        runOnUiThread(applyStateRunnable);
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        ballClickListener = listener;
    }

    public void setOnFloatBallItemClickListener(OnFloatBallItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * One shared instance; posting it several times only re-applies the same latest values.
     */
    private final Runnable applyStateRunnable = new Runnable() {
        @Override
        public void run() {
            applyState();
        }
    };

    /**
     * Called from the constructor and from init. The result is a hidden ball, balance text "0", a
     * visible notification item and no red dot.
     */
    private void resetState() {
        shown = false;
        notificationItemVisible = true;
        unreadCount = 0;
        balanceText = "0";
    }

    /**
     * Before the first init there are no views; the state is applied when init builds them.
     */
    private void runOnUiThread(Runnable runnable) {
        // Read into a local once, so the null check and the post use the same activity.
        // Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise; either way, calls keep their order.
        Activity current = activity;
        if (current != null)
            current.runOnUiThread(runnable);
    }

    private void applyState() {
        // root is null before the first attach, and the state then waits in the fields until
        // attach applies it.
        if (root == null)
            return;
        root.setVisibility(shown ? View.VISIBLE : View.GONE);
        balanceItem.setText(balanceText);
        // GONE removes the item from the menu's layout, so the menu shrinks instead of leaving a
        // gap.
        notificationItem.setVisibility(notificationItemVisible ? View.VISIBLE : View.GONE);
        redDot.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        // For example, 5 shows "5" and 150 shows "99+". A count of 0 or less hides the dot,
        // although its text is still set.
        redDot.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
    }

    private void attach(Activity activity, FloatBallConfig config) {
        // Detaching first means a repeated init leaves one ball, not two.
        detach();
        this.config = config;

        // The full gravity places root in the content FrameLayout; only its vertical part aligns
        // the children inside root.
        int gravity = config.getGravity().getGravity();
        boolean left = config.getGravity().isLeft();

        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        // The ball lines up with the menu's top, middle or bottom as the ball's gravity says.
        root.setGravity(gravity & Gravity.VERTICAL_GRAVITY_MASK);

        TextView ball = new TextView(activity);
        ball.setTag(VIEW_TAG_BALL);
        ball.setText("H365");
        ball.setTextColor(Color.WHITE);
        ball.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ball.setGravity(Gravity.CENTER);
        ball.setBackground(shape(GradientDrawable.OVAL, Color.rgb(255, 136, 0), 0));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the menu is open lives only in the view's visibility. So the menu starts
                // closed after every init, and show does not open it.
                boolean open = menu.getVisibility() != View.VISIBLE;
                Log.d(TAG, "ball clicked, menu " + (open ? "opened" : "closed"));
                menu.setVisibility(open ? View.VISIBLE : View.GONE);
                // Read once into a local, so a concurrent setter cannot make it null between the
                // check and the call.
                OnFloatBallClickListener listener = ballClickListener;
                if (listener != null)
                    listener.onClick();
            }
        });

        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackground(shape(GradientDrawable.RECTANGLE, Color.argb(230, 40, 40, 40), DensityUtil.dip2px(activity, 8)));
        // Starts closed; only a tap on the ball opens it.
        menu.setVisibility(View.GONE);
        for (int position = 0; position < ITEM_LABELS.length; position++) {
            menu.addView(buildItem(activity, position));
        }

        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int gap = DensityUtil.dip2px(activity, 4);
        // The menu opens away from the edge the ball sits at.
        if (left) {
            menuParams.leftMargin = gap;
            // config.getSize() is used as pixels for both width and height, with no dp conversion
            // here.
            root.addView(ball, new LinearLayout.LayoutParams(config.getSize(), config.getSize()));
            root.addView(menu, menuParams);
        } else {
            menuParams.rightMargin = gap;
            root.addView(menu, menuParams);
            root.addView(ball, new LinearLayout.LayoutParams(config.getSize(), config.getSize()));
        }

        // The content view of an activity is a FrameLayout, so the gravity places the ball.
        activity.addContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        // Applies the stored state at once, which covers setters that ran between init and this
        // build.
        applyState();
    }

    /**
     * Removes the ball built by the previous init from its window, if there is one.
     */
    private void detach() {
        if (root == null)
            return;
        // getParent is null when root is no longer attached, and then the removal is skipped.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null)
            parent.removeView(root);
        // Cleared so the manager keeps no reference to the old activity's views.
        root = null;
        menu = null;
        balanceItem = null;
        notificationItem = null;
        redDot = null;
    }

    private View buildItem(Activity activity, final int position) {
        TextView label = new TextView(activity);
        // The balance item takes balanceText at build time; applyState keeps it updated
        // afterwards.
        label.setText(position == ITEM_BALANCE ? balanceText : ITEM_LABELS[position]);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padH = DensityUtil.dip2px(activity, 12);
        int padV = DensityUtil.dip2px(activity, 8);
        label.setPadding(padH, padV, padH, padV);

        // item is the view that goes into the menu and gets the tag and click handler: the label
        // itself, or, for the notification position, the frame around it.
        View item = label;
        if (position == ITEM_BALANCE) {
            balanceItem = label;
        } else if (position == ITEM_NOTIFICATION) {
            // Room on the right for the red dot.
            label.setPadding(padH, padV, padH + DensityUtil.dip2px(activity, 12), padV);
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(label);

            // Created hidden; applyState then decides its visibility from unreadCount.
            redDot = new TextView(activity);
            redDot.setTag(VIEW_TAG_RED_DOT);
            redDot.setTextColor(Color.WHITE);
            redDot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            redDot.setGravity(Gravity.CENTER);
            int dotSize = DensityUtil.dip2px(activity, 16);
            redDot.setMinWidth(dotSize);
            redDot.setMinHeight(dotSize);
            redDot.setBackground(shape(GradientDrawable.OVAL, Color.RED, 0));
            redDot.setVisibility(View.GONE);
            // TOP|RIGHT puts the dot in the frame's top-right corner, over the extra right padding
            // of the label.
            frame.addView(redDot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

            notificationItem = frame;
            item = frame;
        }

        item.setTag(VIEW_TAG_ITEM_PREFIX + position);
        // position is final, so each handler reports the position it was built for.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "item clicked : " + position);
                OnFloatBallItemClickListener listener = itemClickListener;
                if (listener != null)
                    listener.onClick(v, position);
            }
        });
        return item;
    }

    /**
     * A cornerRadius of 0 skips the call. The ball and the red dot pass 0 because an OVAL ignores
     * the corner radius anyway.
     */
    private static GradientDrawable shape(int shape, int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        if (cornerRadius > 0)
            drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
