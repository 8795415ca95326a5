/*
 * Lets a logged-in user post a text reply to the topic described by the InfoPostModel passed in
 * the launching intent. initData reads that model and creates the posts service, initViews binds
 * the layout and views through infoResource, and initWidgetActions wires the back and send
 * buttons. On send, the typed text is turned into a JSON array of segments by
 * createPublishTopicJson and handed to ReplyTextAsyncTask. That task calls replyTopic off the main
 * thread and, on success, clears the field, returns RESULT_OK with the launching intent and closes
 * the screen.
 */
package com.pelmevex.android.ui.activity.detail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.ui.activity.BaseActivity;
import com.pelmevex.android.ui.activity.service.LoginInterceptor;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加回复Activity
 * @package com.pelmevex.android.ui.activity.detail
 */
public class Detail1ReplyActivity extends BaseActivity implements MCConstant {

    /**
     * Post being replied to, read from the "infoPostModel" extra in initData; its board and topic
     * IDs address the reply in doInBackground.
     */
    private InfoPostModel infoPostModel;
    private PostsService postsService;
    private Intent intent;
    private ImageButton detail1ReplyReturnBtn;
    private Button detail1ReplySendBtn;
    private EditText detail1ReplyText;
    /**
     * Segment separator for createPublishTopicJson; it must never appear inside ordinary reply
     * text, or the text is cut there, so it is a control character that typing does not give.
     */
    protected final char splitChar = (char) 0x1F;
    /**
     * Marks a segment as an image segment; its first character is dropped before the segment is
     * stored. A control character, so typed text is never taken for an image.
     */
    protected final char tagImg = (char) 0x1E;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        postsService = new PostsServiceImpl(getApplicationContext());
        intent = getIntent();
        infoPostModel = (InfoPostModel) intent.getSerializableExtra("infoPostModel");

    }

    @Override
    protected void initViews() {
        setContentView(infoResource.getLayoutId("detail1_reply_layout"));

        detail1ReplyReturnBtn = (ImageButton) findViewById(infoResource.getViewId("detail1_reply_return_btn"));
        detail1ReplySendBtn = (Button) findViewById(infoResource.getViewId("detail1_reply_send_btn"));
        detail1ReplyText = (EditText) findViewById(infoResource.getViewId("detail1_reply_text"));

    }

    @Override
    protected void initWidgetActions() {
        detail1ReplyReturnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        detail1ReplySendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reply is built only when the login interceptor returns true; otherwise the
                // click does nothing further here.
                if (LoginInterceptor.doInterceptor(Detail1ReplyActivity.this, null, null)) {
                    String text = detail1ReplyText.getText().toString();
                    // Empty input sends no request and only shows the publish_min_length_error
                    // toast.
                    if (!StringUtil.isEmpty(text)) {
                        // Typed text normally holds neither control character, so it usually
                        // becomes one text segment: "hello" gives [{"type":0,"infor":"hello"}].
                        new ReplyTextAsyncTask(
                                Detail1ReplyActivity.createPublishTopicJson(text, String.valueOf(splitChar),
                                        String.valueOf(tagImg))).execute();
                    } else {
                        Toast.makeText(Detail1ReplyActivity.this.getApplicationContext(),
                                infoResource.getStringId("publish_min_length_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * 将评论文本等几原型分解成json
     */
    public static String createPublishTopicJson(String content, String split, String tagImg) {
        JSONArray jsonArray = new JSONArray();
        // String.split reads split as a regular expression and drops trailing empty segments;
        // empty content still yields one empty text segment. Example: "a" + splitChar + tagImg +
        // "pic" gives segments "a" and tagImg + "pic", so the result is
        // [{"type":0,"infor":"a"},{"type":1,"infor":"pic"}].
        String[] segments = content.split(split);

        try {
            for (int i = 0; i < segments.length; i++) {
                JSONObject jsonObj = new JSONObject();
                // A segment counts as an image when the tag appears anywhere in it, but only its
                // first character is removed, so the tag is expected to lead the segment.
                if (segments[i].indexOf(tagImg) > -1) {
                    jsonObj.put("type", 1);
                    String segment = segments[i].substring(1, segments[i].length());
                    jsonObj.put("infor", segment);
                } else {
                    jsonObj.put("type", 0);
                    jsonObj.put("infor", segments[i]);
                }
                jsonArray.put(jsonObj);
            }
        } catch (Exception e) {
            // If a put throws, the error is printed and the segments already added are still
            // returned.
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 评论文本发表Task
     */
    private class ReplyTextAsyncTask extends AsyncTask<Void, Void, String> {

        private String text = null;

        public ReplyTextAsyncTask(String text) {
            this.text = text;

        }

        @Override
        protected void onPreExecute() {
            abmLoadDialog.show((String) getText(infoResource.getStringId("warn_reply")));
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread; the body sent is the JSON array built in the click
            // handler, and a null return means success.
            return postsService.replyTopic(infoPostModel.getBoardId(), infoPostModel.getTopicId(), text,
                    null, -1l, false, -1l);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            abmLoadDialog.dismiss();

            /**
             * jsonStr == null 成功 jsonStr != null 失败
             */
            if (jsonStr == null) {
                detail1ReplyText.setText("");
                // The result is set before finish so the calling screen receives RESULT_OK
                // together with the original intent.
                setResult(RESULT_OK, getIntent());
                finish();
                // The toast uses the application context, so it can still be shown after finish
                // has been called.
                Toast.makeText(getApplicationContext(),
                        infoResource.getStringId("reply_succ"),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        infoResource.getStringId("msg_send_status"),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
}
