/*
 * Builds one page of a board's topic grid with a random layout. One row is chosen at random to
 * show a large "special" topic, and the other three rows get one or two slots each. onCreate
 * shuffles the layout, column and color arrays. initData reads the page's topics and screen sizes.
 * initViews inflates the rows and records the slots in linearLayoutList. onActivityCreated places
 * the topics in reading order and finally notifies the host activity. initViews must run before
 * onActivityCreated, which reads specialLayoutId, specialLayout and linearLayoutList. A click on
 * any topic opens its detail screen.
 */
package com.pelmevex.android.ui.activity.list.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.android.constant.ABMInfoLayoutConstant;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.BaseFragment;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.helper.ABMSelectActivityHelper;
import com.pelmevex.android.util.ABMInfoUtil;
import com.pelmevex.android.util.ImageCache;
import com.pelmevex.android.util.MCBitmapImageCache;
import com.brasanix.forum.android.model.BoardModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class List3Fragment extends BaseFragment implements OnTouchListener
{
    /**
     * Must be set through setBoardModel before initData and initViews run; both dereference it
     * without a null check.
     */
    private BoardModel boardModel;
    private String boardName = null;
    private long boardId;

    /**
     * Set by initViews from the special layout id. It is forced back to false in onActivityCreated
     * when the special topic has no image URL.
     */
    private boolean iconFlag = false;
    /**
     * Both heights are in pixels; rowHeight is what remains after the special row, split over the
     * other three rows.
     */
    private int specialLayoutHeight;
    private int rowHeight;
    private int displayWidth;
    private int displayHeight;

    private int itemNoTitleHeight;
    private int itemNoTitleFont12;
    private int itemNoTitleFont14;
    private int itemNoTitleFont16;

    /**
     * Holds a view id such as "list3_row_2". Its last character is parsed as the row number in
     * onActivityCreated.
     */
    private String specialLayoutId = "";
    private GestureDetector gestureScanner;

    private TextView listChannelName;
    /**
     * The per-board page map, keyed by page index, copied from the global helper in
     * onActivityCreated.
     */
    private Map<Integer, List<InfoTopicModel>> topicCacheMap;
    /**
     * Keeps every bitmap shown by this fragment, keyed by URL, so onDestroyView can recycle them.
     * It is created in initData, so onDestroyView needs initData to have run first.
     */
    private Map<String, Bitmap> bitMapCache;
    /**
     * The topics for the current page, taken from the global cache in initData; it may be null.
     */
    private List<InfoTopicModel> currentTopicModelList;
    private LinearLayout specialLayout;
    private LinearLayout specialLayoutItem;
    private RelativeLayout specialLayoutItemIcon;
    private LinearLayout infolistFragmentPagerItem;
    /**
     * Holds the non-special slots in row order, then left to right, one entry per slot, filled by
     * initViews.
     */
    private List<LinearLayout> linearLayoutList;

    /**
     * Both entries have one dash, so after the split in initViews each gives iconFlag true and a
     * row id of list3_row_1 or list3_row_2.
     */
    private String[] radomLayouts = { "icon-list3_row_1", "icon-list3_row_2" };
    /**
     * Column counts for the three non-special rows, consumed in order. Their sum, five, is the
     * number of non-special slots.
     */
    private int[] radomColumes = { 2, 2, 1 };
    /**
     * Drawable names for the backdrop of the special slot; only the first entry after shuffling is
     * used.
     */
    private String[] list3ItemColor = { "li_s1", "li_s2", "li_s3", "li_s4", "li_s5", "li_s6" };
    private OnList3FragmentSelectedListener onList3FragmentSelectedListener;
    /**
     * Page number starting at 1; initData looks up the page map with currentPage - 1.
     */
    private int currentPage;

    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }

    public void setBoardModel(BoardModel boardModel)
    {
        this.boardModel = boardModel;
    }

    public static List3Fragment newInstance()
    {
        return new List3Fragment();
    }

    public interface OnList3FragmentSelectedListener
    {
        void onSelected();
    }

    /**
     * The host activity must implement OnList3FragmentSelectedListener, because onActivityCreated
     * calls onSelected on it unconditionally.
     */
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            onList3FragmentSelectedListener = (OnList3FragmentSelectedListener) activity;
        }
        catch (ClassCastException e)
        {
            // Rethrows with the activity's text prefixed, so the failing host shows up in the
            // message.
            throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener");
        }
    }

    /**
     * The three shuffles run here, before initViews reads radomLayouts[0], radomColumes and
     * list3ItemColor[0]. Each fragment instance gets its own arrays from the field initializers,
     * so shuffling does not affect other instances.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        convertRadomInt(radomColumes);
        convertRadomString(radomLayouts);
        convertRadomString(list3ItemColor);

        // The detector only receives events through onTouch below.
        gestureScanner = new GestureDetector(new MySimpleGesture());
        super.onCreate(savedInstanceState);
    }

    /**
     * Loads the page's topics and converts screen and font sizes to pixels. boardModel and
     * currentPage must already be set.
     */
    protected void initData()
    {
        bitMapCache = new HashMap<String, Bitmap>();

        // Looks up the board's page map by board id, then the page by currentPage - 1. For
        // example, page 1 uses key 0. If there is no entry for the board, the chained get throws.
        currentTopicModelList = ABMGlobalHelper.getInstance(getActivity()).getAllTopicCacheMap()
                .get(boardModel.getBoardId()).get((currentPage - 1));
        int statusBarPx = ABMInfoUtil.getRawSize(getActivity(), TypedValue.COMPLEX_UNIT_DIP, ABMInfoLayoutConstant.STATUS_BAR_DIP);
        displayWidth = ABMInfoUtil.getDisplayWidth(getActivity());
        // The status bar height, converted from dip, is taken off the display height so later row
        // heights fit the visible area.
        displayHeight = ABMInfoUtil.getDisplayHeight(getActivity()) - statusBarPx;
        // Three times the configured per-item sp height, converted to pixels.
        itemNoTitleHeight = ABMInfoUtil.getRawSize(getActivity(), TypedValue.COMPLEX_UNIT_SP, ABMInfoLayoutConstant.LIST3_ITEM_NOTITLE_HEIGHT) * 3;

        itemNoTitleFont12 = ABMInfoUtil.getRawSize(getActivity(), TypedValue.COMPLEX_UNIT_SP, 12);
        itemNoTitleFont14 = ABMInfoUtil.getRawSize(getActivity(), TypedValue.COMPLEX_UNIT_SP, 14);
        itemNoTitleFont16 = ABMInfoUtil.getRawSize(getActivity(), TypedValue.COMPLEX_UNIT_SP, 16);

    }

    /**
     * Shuffles the array in place: each position i is swapped with a position chosen at random
     * from the whole array, which may be i itself.
     */
    private void convertRadomInt(int[] array)
    {
        int index = 0;
        Random random = new Random();
        for (int i = 0; i < array.length; i++)
        {
            index = i;
            // nextInt(length) gives a position in 0..length-1, so every swap stays in bounds; an
            // empty array skips the loop.
            int j = random.nextInt(array.length);
            int tmp = array[index];
            array[index] = array[j];
            array[j] = tmp;
        }
    }

    /**
     * Same in-place swap shuffle as convertRadomInt, applied to a String array.
     */
    private void convertRadomString(String[] array)
    {
        int index = 0;
        Random random = new Random();
        for (int i = 0; i < array.length; i++)
        {
            index = i;
            int j = random.nextInt(array.length);
            String tmp = array[index];
            array[index] = array[j];
            array[j] = tmp;
        }
    }

    /**
     * Inflates the page, picks the special row, and fills the other rows with one or two inflated
     * item slots each. It records those slots in linearLayoutList for onActivityCreated.
     */
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        boardName = boardModel.getBoardName();
        boardId = boardModel.getBoardId();

        infolistFragmentPagerItem = (LinearLayout) inflater.inflate(infoResource.getLayoutId("list3_fragment_pager_item"),
                container, false);


        listChannelName = (TextView) infolistFragmentPagerItem.findViewById(infoResource.getViewId("list3_channel_name"));
        listChannelName.setText(boardName);

        // For example, "icon-list3_row_2" splits into two parts, so specialLayoutId becomes
        // "list3_row_2" and iconFlag becomes true.
        specialLayoutId = radomLayouts[0];
        if (specialLayoutId.split("-").length == 2)
        {
            specialLayoutId = specialLayoutId.split("-")[1];
            iconFlag = true;
        }
        else
        {
            iconFlag = false;
        }

        // The special row's own two slots and its divider are hidden. The row is then filled with
        // the two inflated items below.
        specialLayout = (LinearLayout) infolistFragmentPagerItem.findViewById(infoResource.getViewId(specialLayoutId));
        specialLayout.findViewById(infoResource.getViewId(specialLayoutId + "_item1")).setVisibility(View.GONE);
        specialLayout.findViewById(infoResource.getViewId(specialLayoutId + "_item2")).setVisibility(View.GONE);
        specialLayout.findViewById(infoResource.getViewId(specialLayoutId + "_vertical")).setVisibility(View.GONE);

        // Both an image-backed item and a plain backdrop item are added to the special row;
        // onActivityCreated hides whichever one is not used.
        specialLayoutItemIcon = (RelativeLayout) inflater.inflate(infoResource.getLayoutId("list3_layout_item_icon"),
                container, false);

        specialLayoutItem = (LinearLayout) inflater.inflate(infoResource.getLayoutId("list3_layout_item_backdrop"),
                container, false);
        // Uses the first color name after the shuffle in onCreate.
        specialLayoutItem.setBackgroundResource(infoResource.getDrawableId(list3ItemColor[0]));

        specialLayout.addView(specialLayoutItem);
        specialLayout.addView(specialLayoutItemIcon);
        specialLayout.setPadding(0, 0, 0, 0);

        linearLayoutList = new ArrayList<LinearLayout>();
        LinearLayout list3Row1Layout = (LinearLayout) infolistFragmentPagerItem
                .findViewById(infoResource.getViewId("list3_row_1"));
        LinearLayout list3Row2Layout = (LinearLayout) infolistFragmentPagerItem
                .findViewById(infoResource.getViewId("list3_row_2"));
        LinearLayout list3Row3Layout = (LinearLayout) infolistFragmentPagerItem
                .findViewById(infoResource.getViewId("list3_row_3"));
        LinearLayout list3Row4Layout = (LinearLayout) infolistFragmentPagerItem
                .findViewById(infoResource.getViewId("list3_row_4"));

        // Indexes radomColumes. It moves forward only for rows that are not special, so the three
        // other rows use entries 0, 1 and 2 in order.
        int index = 0;
        // This is a reference comparison. findViewById returns the same view for the same id, so
        // it detects the row chosen as special.
        if (specialLayout != list3Row1Layout)
        {
            int colume = radomColumes[index];
            for (int j = 1; j <= colume; j++)
            {
                LinearLayout tempLayoutItem = (LinearLayout) inflater.inflate(
                        infoResource.getLayoutId("list3_layout_item"), container, false);
                // A one-column row uses only item1 and hides item2 and the vertical divider, so
                // the single item takes the row.
                if (colume == 1)
                {
                    LinearLayout row = (LinearLayout) list3Row1Layout
                            .findViewById(infoResource.getViewId("list3_row_1_item1"));
                    row.addView(tempLayoutItem);
                    // Each slot is tagged with its row's column count.
                    row.setTag(colume);
                    linearLayoutList.add(row);
                    list3Row1Layout.findViewById(infoResource.getViewId("list3_row_1_item2")).setVisibility(View.GONE);
                    list3Row1Layout.findViewById(infoResource.getViewId("list3_row_1_vertical"))
                            .setVisibility(View.GONE);
                }
                else
                {
                    LinearLayout row = (LinearLayout) list3Row1Layout.findViewById(infoResource.getViewId("list3_row_1_item"
                            + j));
                    row.addView(tempLayoutItem);
                    row.setTag(colume);
                    linearLayoutList.add(row);
                }

            }
            index++;
        }

        // Same slot filling as row 1, using the next column count.
        if (specialLayout != list3Row2Layout)
        {
            int colume = radomColumes[index];
            for (int j = 1; j <= colume; j++)
            {
                LinearLayout tempLayoutItem = (LinearLayout) inflater.inflate(
                        infoResource.getLayoutId("list3_layout_item"), container, false);
                if (colume == 1)
                {
                    LinearLayout row = (LinearLayout) list3Row2Layout
                            .findViewById(infoResource.getViewId("list3_row_2_item1"));
                    row.addView(tempLayoutItem);
                    row.setTag(colume);
                    linearLayoutList.add(row);
                    list3Row2Layout.findViewById(infoResource.getViewId("list3_row_2_item2")).setVisibility(View.GONE);
                    list3Row2Layout.findViewById(infoResource.getViewId("list3_row_2_vertical"))
                            .setVisibility(View.GONE);
                }
                else
                {
                    LinearLayout row = (LinearLayout) list3Row2Layout.findViewById(infoResource.getViewId("list3_row_2_item"
                            + j));
                    row.addView(tempLayoutItem);
                    row.setTag(colume);
                    linearLayoutList.add(row);
                }

            }
            index++;
        }

        // Same slot filling, for row 3.
        if (specialLayout != list3Row3Layout)
        {
            int colume = radomColumes[index];
            for (int j = 1; j <= colume; j++)
            {
                LinearLayout tempLayoutItem = (LinearLayout) inflater.inflate(
                        infoResource.getLayoutId("list3_layout_item"), container, false);
                if (colume == 1)
                {
                    LinearLayout row = (LinearLayout) list3Row3Layout
                            .findViewById(infoResource.getViewId("list3_row_3_item1"));
                    row.addView(tempLayoutItem);
                    row.setTag(colume);
                    linearLayoutList.add(row);
                    list3Row3Layout.findViewById(infoResource.getViewId("list3_row_3_item2")).setVisibility(View.GONE);
                    list3Row3Layout.findViewById(infoResource.getViewId("list3_row_3_vertical"))
                            .setVisibility(View.GONE);
                }
                else
                {
                    LinearLayout row = (LinearLayout) list3Row3Layout.findViewById(infoResource.getViewId("list3_row_3_item"
                            + j));
                    row.addView(tempLayoutItem);
                    row.setTag(colume);
                    linearLayoutList.add(row);
                }
            }
            index++;
        }
        else
        {
            // When row 3 is special, the divider lines with ids list3_line3 and list3_line4 are
            // hidden. With the current radomLayouts entries the special row is row 1 or 2, so this
            // branch is not reached.
            infolistFragmentPagerItem.findViewById(infoResource.getViewId("list3_line3")).setVisibility(View.GONE);
            infolistFragmentPagerItem.findViewById(infoResource.getViewId("list3_line4")).setVisibility(View.GONE);
        }

        if (specialLayout != list3Row4Layout)
        {
            int colume = radomColumes[index];
            for (int j = 1; j <= colume; j++)
            {
                LinearLayout tempLayoutItem = (LinearLayout) inflater.inflate(
                        infoResource.getLayoutId("list3_layout_item"), container, false);
                if (colume == 1)
                {
                    LinearLayout row = (LinearLayout) list3Row4Layout
                            .findViewById(infoResource.getViewId("list3_row_4_item1"));
                    row.addView(tempLayoutItem);
                    row.setTag(colume);
                    linearLayoutList.add(row);
                    list3Row4Layout.findViewById(infoResource.getViewId("list3_row_4_item2")).setVisibility(View.GONE);
                    list3Row4Layout.findViewById(infoResource.getViewId("list3_row_4_vertical"))
                            .setVisibility(View.GONE);
                }
                else
                {
                    LinearLayout row = (LinearLayout) list3Row4Layout.findViewById(infoResource.getViewId("list3_row_4_item"
                            + j));
                    row.addView(tempLayoutItem);
                    row.setTag(colume);
                    linearLayoutList.add(row);
                }
            }
            index++;
        }
        else
        {
            // When row 4 is special, only list3_line4 is hidden.
            infolistFragmentPagerItem.findViewById(infoResource.getViewId("list3_line4")).setVisibility(View.GONE);
        }

        // Example: with radomColumes shuffled to {1,2,2} and row 2 special, linearLayoutList holds
        // row1 item1, row3 items 1 and 2, and row4 items 1 and 2.
        return infolistFragmentPagerItem;
    }

    /**
     * Places the page's topics into the views built by initViews, then notifies the host through
     * onSelected.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        topicCacheMap = ABMGlobalHelper.getInstance(getActivity()).getAllTopicCacheMap().get(boardId);

        int needTopicIndex = 0;
        // Takes the last character of the id as the row number, for example "list3_row_2" gives 2.
        // A non-digit ending would make Integer.valueOf throw.
        int rowNum =
                Integer.valueOf(specialLayoutId.substring(specialLayoutId.length() - 1, specialLayoutId.length()));
        // The special topic's index equals the number of slots in the rows above it, so topics
        // fill the page in reading order. Example: with radomColumes {1,2,2} and row 2 special,
        // needTopicIndex is 1. Topic 0 goes in row 1, topic 1 is special, and topics 2 to 5 go in
        // rows 3 and 4. A row number outside 1 to 4 leaves the index at 0.
        switch (rowNum)
        {
            case 1:
                needTopicIndex = 0;
                break;
            case 2:
                needTopicIndex = radomColumes[0];
                break;
            case 3:
                needTopicIndex = radomColumes[0] + radomColumes[1];
                break;
            case 4:
                needTopicIndex = radomColumes[0] + radomColumes[1] + radomColumes[2];
                break;
        }
        boolean tempIconFlag = false;

        // The image layout is kept only if the special topic has an image URL; a null or empty
        // list also turns it off.
        if (currentTopicModelList != null && currentTopicModelList.size() != 0)
        {
            // If the list is shorter than needTopicIndex, the last topic is checked instead.
            // Example: with 2 topics and index 3, topic 1 is checked.
            InfoTopicModel topicModel =
                    currentTopicModelList.get(needTopicIndex >= currentTopicModelList.size() ? currentTopicModelList
                            .size() - 1 : needTopicIndex);
            String iconUrl = topicModel.getImageUrl();
            // "".equals(null) is false, so a null URL passes the first test and is then rejected
            // by the null check.
            if ((!"".equals(iconUrl)) && iconUrl != null)
            {
                tempIconFlag = true;
            }
        }

        // tempIconFlag can only clear iconFlag, never set it.
        if (!tempIconFlag)
        {
            iconFlag = false;
        }

        if (currentTopicModelList != null)
        {
            for (int i = 0; i < currentTopicModelList.size(); i++)
            {

                // Topics beyond LIST3_PAGESIZE are ignored.
                if (i < ABMInfoLayoutConstant.LIST3_PAGESIZE)
                {
                    InfoTopicModel topicModel = currentTopicModelList.get(i);
                    // Writes the board id into the cached model itself, so the model passed to the
                    // detail screen carries it.
                    topicModel.setBoardId(boardId);

                    // The special topic goes into the large row; every other topic goes into the
                    // next slot of linearLayoutList.
                    if (i == needTopicIndex)
                    {
                        TextView infolistTopicTitle;
                        TextView infolistTopicUsernickname;
                        TextView infolistTopicTime;

                        if (iconFlag)
                        {
                            specialLayoutHeight = ABMInfoUtil.getRawSize(getActivity(), TypedValue.COMPLEX_UNIT_DIP, ABMInfoLayoutConstant.LIST3_SPECIAL_ICON_HEIGHT);
                            // Example: with displayHeight 1000 px and specialLayoutHeight 400 px,
                            // rowHeight = 600 / 3 = 200 px.
                            rowHeight = (displayHeight - specialLayoutHeight) / 3;
                            specialLayout.setLayoutParams(new LayoutParams(displayWidth, specialLayoutHeight));
                            infolistTopicTitle = (TextView) specialLayoutItemIcon.findViewById(infoResource
                                    .getViewId("list3_topic_title"));
                            // Black shadows are set on the title, nickname and time, which this
                            // branch shows over the topic image.
                            infolistTopicTitle.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);

                            infolistTopicUsernickname =
                                    (TextView) specialLayoutItemIcon.findViewById(infoResource
                                            .getViewId("list3_topic_usernickname"));
                            infolistTopicUsernickname.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);

                            infolistTopicTime = (TextView) specialLayoutItemIcon.findViewById(infoResource
                                    .getViewId("list3_topic_time"));
                            infolistTopicTime.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);

                            // Hides the plain backdrop item, since this branch uses the icon item.
                            specialLayoutItem.setVisibility(View.GONE);
                            final ImageView list3TopicIcon =
                                    (ImageView) specialLayoutItemIcon.findViewById(infoResource
                                            .getViewId("list3_topic_icon"));

                            // The full URL is the model's base URL plus its image path, formatted
                            // for the original resolution.
                            String imageUrl =
                                    ImageCache.formatUrl(topicModel.getBaseUrl() + topicModel.getImageUrl(), ABMInfoLayoutConstant.RESOLUTION_ORIGINAL);

                            // The load is asynchronous, so the callback can arrive after the view
                            // has changed.
                            MCBitmapImageCache.getInstance(getActivity(), "list").loadAsync(imageUrl,
                                    new MCBitmapImageCache.BitmapImageCallback()
                                    {
                                        public void onImageLoaded(final Bitmap image, final String url)
                                        {
                                            // Posts to mHandler, so the ImageView is changed
                                            // inside that handler's Runnable rather than directly
                                            // in the callback.
                                            mHandler.post(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    // Stops if there is no image or the fragment is no
                                                    // longer visible, so views of a hidden fragment are
                                                    // not touched.
                                                    if (image == null || !isVisible())
                                                    {
                                                        return;
                                                    }

                                                    // Records the bitmap so onDestroyView recycles it
                                                    // along with the others.
                                                    bitMapCache.put(url, image);
                                                    list3TopicIcon.setImageBitmap(image);
                                                    list3TopicIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                }
                                            });
                                        }
                                    });

                            // Here the icon item handles clicks; in the other branch the backdrop
                            // item does.
                            specialLayoutItemIcon.setOnClickListener(new SkipDetailListener(topicModel));
                        }
                        else
                        {
                            // Without an image, the special row uses LIST3_SPECIAL_HEIGHT and full
                            // width, and hides the icon item.
                            specialLayoutHeight = ABMInfoUtil.getRawSize(getActivity(), TypedValue.COMPLEX_UNIT_DIP, ABMInfoLayoutConstant.LIST3_SPECIAL_HEIGHT);
                            rowHeight = (displayHeight - specialLayoutHeight) / 3;
                            specialLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, specialLayoutHeight));
                            infolistTopicTitle = (TextView) specialLayoutItem.findViewById(infoResource
                                    .getViewId("list3_topic_title"));

                            infolistTopicUsernickname =
                                    (TextView) specialLayoutItem.findViewById(infoResource
                                            .getViewId("list3_topic_usernickname"));

                            infolistTopicTime = (TextView) specialLayoutItem.findViewById(infoResource
                                    .getViewId("list3_topic_time"));

                            specialLayoutItemIcon.setVisibility(View.GONE);

                            specialLayoutItem.setOnClickListener(new SkipDetailListener(topicModel));

                        }

                        // Title, source name and formatted time go into whichever item was chosen
                        // above.
                        infolistTopicTitle.setText(topicModel.getTitle());
                        infolistTopicUsernickname.setText(topicModel.getSourceName());
                        infolistTopicTime.setText(ABMInfoUtil.convertTime(topicModel.getCreateTime()));
                    }
                    else
                    {
                        // Slots are numbered without the special topic, so topics after it shift
                        // down by one. Example: with needTopicIndex 1, topic 0 uses slot 0 and
                        // topic 2 uses slot 1.
                        LinearLayout layout = linearLayoutList.get((i > needTopicIndex) ? (i - 1) : i);
                        TextView infolistTopicTitle =
                                (TextView) layout.findViewById(infoResource.getViewId("list3_topic_title"));
                        TextView infolistTopicUsernickname =
                                (TextView) layout.findViewById(infoResource.getViewId("list3_topic_usernickname"));
                        TextView infolistTopicTime = (TextView) layout.findViewById(infoResource.getViewId("list3_topic_time"));
                        infolistTopicTitle.setText(topicModel.getTitle());

                        // Both branches cap the title at three lines.
                        if (iconFlag)
                        {
                            infolistTopicTitle.setMaxLines(3);
                        }
                        else
                        {
                            infolistTopicTitle.setMaxLines(3);
                        }

                        layout.setOnClickListener(new SkipDetailListener(topicModel));
                        // Source name and time share one TextView as two font-colored spans. Each
                        // color is read from resources and inserted as an integer.
                        infolistTopicUsernickname.setText(Html.fromHtml("<font color="
                                + this.getResources().getColor(this.infoResource.getColorId("text_hight_color")) + ">"
                                + topicModel.getSourceName() + "</font>" + "  <font color="
                                + this.getResources().getColor(this.infoResource.getColorId("text_unapparent_color"))
                                + ">" + ABMInfoUtil.convertTime(topicModel.getCreateTime()) + "</font>"));
                    }
                }
            }
        }

        // Called after the views are filled, including when the topic list is null.
        onList3FragmentSelectedListener.onSelected();
    }

    protected void initWidgetActions()
    {
    }


    /**
     * Opens the detail screen for the topic it was built with.
     */
    public class SkipDetailListener implements OnClickListener
    {
        InfoTopicModel infoTopicModel;

        public SkipDetailListener(InfoTopicModel infoTopicModel)
        {
            this.infoTopicModel = infoTopicModel;
        }

        public void onClick(View v)
        {
            Bundle bundle = new Bundle();
            // The whole topic model is passed as a Serializable under the key "infoTopicModel".
            bundle.putSerializable("infoTopicModel", infoTopicModel);
            ABMSelectActivityHelper.getInstance(getActivity()).startDetailActivity(bundle);

            // Called right after the start request, so the custom enter and exit animations apply
            // to that transition.
            getActivity().overridePendingTransition(infoResource.getAnimId("push_up_in"),
                    infoResource.getAnimId("press_on_out"));
        }
    }

    /**
     * Every event goes to the gesture detector, and returning true marks the event as consumed.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        gestureScanner.onTouchEvent(event);
        return true;
    }

    private class MySimpleGesture extends SimpleOnGestureListener
    {

        /**
         * Returning false leaves scroll gestures unhandled by this listener.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {

            return false;
        }
    }

    /**
     * Recycles every bitmap this fragment displayed once its views are destroyed, then empties the
     * cache. It needs bitMapCache from initData, or it throws.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Set<String> bitSet = bitMapCache.keySet();
        Iterator<String> bitmapIterator = bitSet.iterator();
        while (bitmapIterator.hasNext())
        {
            String key = bitmapIterator.next();
            Bitmap bm = bitMapCache.get(key);
            // Null entries and bitmaps that are already recycled are skipped, so recycle is called
            // at most once per bitmap.
            if (bm == null || bm.isRecycled())
            {
                continue;
            }
            bm.recycle();
        }
        // Clearing after the loop keeps the iteration over keySet valid, since removing entries
        // during it would throw.
        bitMapCache.clear();
    }

}
