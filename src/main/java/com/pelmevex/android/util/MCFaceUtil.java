/*
 * Renders forum emoticon tokens such as "[哈哈]" as inline images in a TextView. A lazily created
 * singleton fills a static, insertion-ordered map from bracketed token text to drawable ids,
 * resolving names through ABMInfoResource. setStrToFace gets that map through getFaceConstant,
 * which also sets the static abmInfoResource it later uses for the image size. Tokens are found by
 * one left-to-right scan that pairs each ']' with the latest '['.
 */
package com.pelmevex.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 论坛表情工具类
 */
public class MCFaceUtil  {
	
	/**
	 * Created on the first getFaceConstant call and reused afterwards, so the Context passed first
	 * is the one whose resources fill the map.
	 */
	private static MCFaceUtil mcFaceUtil;
	
	/**
	 * Static LinkedHashMap, so getAllFaceMap returns the tokens in the order they were put.
	 */
	private static LinkedHashMap<String, Integer> allHashMap = new LinkedHashMap<String, Integer>();
	
	private static ABMInfoResource abmInfoResource ;
	
	private MCFaceUtil(Context context){
		abmInfoResource = ABMInfoResource.getInstance(context);
		
		  
			// Keys keep both brackets because setStrToFace compares them with text cut from '['
			// through ']' inclusive.
			allHashMap.put("[泪]", abmInfoResource.getDrawableId("mc_face198"));
			allHashMap.put("[哈哈]", abmInfoResource.getDrawableId("mc_face234"));
			allHashMap.put("[抓狂]", abmInfoResource.getDrawableId("mc_face239"));
			allHashMap.put("[嘻嘻]", abmInfoResource.getDrawableId("mc_face233"));
			allHashMap.put("[偷笑]", abmInfoResource.getDrawableId("mc_face247"));
			allHashMap.put("[鼓掌]", abmInfoResource.getDrawableId("mc_face255"));
			allHashMap.put("[怒]", abmInfoResource.getDrawableId("mc_face242"));
			allHashMap.put("[心]", abmInfoResource.getDrawableId("mc_face279"));
			allHashMap.put("[生病]", abmInfoResource.getDrawableId("mc_face258"));
			allHashMap.put("[爱你]", abmInfoResource.getDrawableId("mc_face17"));
			allHashMap.put("[害羞]", abmInfoResource.getDrawableId("mc_face201"));
			allHashMap.put("[可怜]", abmInfoResource.getDrawableId("mc_face268"));
			allHashMap.put("[馋嘴]", abmInfoResource.getDrawableId("mc_face238"));
			allHashMap.put("[晕]", abmInfoResource.getDrawableId("mc_face7"));
			allHashMap.put("[花心]", abmInfoResource.getDrawableId("mc_face254"));
			allHashMap.put("[太开心]", abmInfoResource.getDrawableId("mc_face261"));
			allHashMap.put("[亲亲]", abmInfoResource.getDrawableId("mc_face259"));
			allHashMap.put("[鄙视]", abmInfoResource.getDrawableId("mc_face252"));
			allHashMap.put("[呵呵]", abmInfoResource.getDrawableId("mc_face25"));
			allHashMap.put("[挖鼻屎]", abmInfoResource.getDrawableId("mc_face253"));
			allHashMap.put("[衰]", abmInfoResource.getDrawableId("mc_face6"));
			allHashMap.put("[兔子]", abmInfoResource.getDrawableId("mc_rabbit_thumb"));
			allHashMap.put("[good]", abmInfoResource.getDrawableId("mc_face100"));
			allHashMap.put("[来]", abmInfoResource.getDrawableId("mc_face277"));
			allHashMap.put("[威武]", abmInfoResource.getDrawableId("mc_face219"));
			allHashMap.put("[围观]", abmInfoResource.getDrawableId("mc_face218"));
			allHashMap.put("[萌]", abmInfoResource.getDrawableId("mc_kawayi_thumb"));
			allHashMap.put("[囧]", abmInfoResource.getDrawableId("mc_face121"));
		
		

	}

	public static MCFaceUtil getFaceConstant(Context context){
		if(mcFaceUtil!=null){
			return mcFaceUtil;
		}
		mcFaceUtil = new MCFaceUtil(context);
		return mcFaceUtil;
	}

	public LinkedHashMap<String, Integer> getAllFaceMap(){
		return allHashMap;
	}

	public static void setStrToFace(TextView tv, String inputString, Context context) {
		LinkedHashMap<String, Integer> faceMap = MCFaceUtil.getFaceConstant(context).getAllFaceMap();
		 
        SpannableString sp = new SpannableString(inputString);
        boolean isHavaLeftFace = false;
        // 用来存储"["出现的位置
        int startLeft = -1;
        for (int i = 0; i < inputString.length(); i++) {
           // 第i个字符
        	char charText = inputString.charAt(i);
            if (charText == '[') {
                // A later '[' replaces an earlier one, so in "[x[泪]" only "[泪]" starting at index
                // 2 is tested.
                startLeft = i;
                isHavaLeftFace = true;
            }
            // A ']' with no open '[' is ignored, and after any ']' the flag is cleared, so the
            // next token needs a fresh '['.
            if (isHavaLeftFace && charText == ']') {
                // 用来存储"]"出现的位置
                int endRight = i;
                 Set<String> faceNameSet = faceMap.keySet();
                // Example: in "a[哈哈]b" startLeft is 1 and endRight is 4, so substring(1, 5) gives
                // "[哈哈]", which is a key.
                String faceStr = inputString.substring(startLeft, endRight + 1);
                if (faceNameSet.contains(faceStr)) {
                    // 通过上面匹配得到"["和"]"之间的表情字符串
                    // 通过文字获取图片
                    Drawable d = context.getResources().getDrawable(faceMap.get(faceStr));
                    // Every face is drawn at the size given by the mc_forum_face_width and
                    // mc_forum_face_height dimension resources, cast to int.
                    d.setBounds(0, 0,
                    		(int)context.getResources().getDimension(abmInfoResource.getDimenId("mc_forum_face_width")),
    						(int)context.getResources().getDimension( abmInfoResource.getDimenId("mc_forum_face_height")));
                    
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    sp.setSpan(span, startLeft, (endRight + 1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The view is updated only when a known token is found, so text with none
                    // leaves the view's earlier text in place.
                    tv.setText(sp);
                }
                isHavaLeftFace = false;
            }
        }
    }

}
