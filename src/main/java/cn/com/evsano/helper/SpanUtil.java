/*
 * Builds SpannableStrings that color, and optionally make clickable, the parts of a text that
 * match a regex or a list of user names, all case-insensitively. Each apply method spans the first
 * match at or after a start index, then recurses from that match's end, so every non-overlapping
 * match gets its own span object. highlightUsers quotes each name so it matches literally.
 */
package cn.com.evsano.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.com.evsano.model.User;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtil {

    public static class SpanDefaults {
        public static final String EMPTY_A = "";
        public static final String EMPTY_B = "";
        public static final String EMPTY_C = "";
    }


    /**
     * For highlightUsers, the argument passed is the User whose name was tapped.
     */
    public interface ClickCallback<T> {
        void onClick(T t);
    }

    /**
     * pPattern is compiled as a regular expression, so an invalid pattern throws
     * PatternSyntaxException.
     */
    public static SpannableString highlightPattern(int pColor, String pFullString, String pPattern) throws Exception {
        SpannableString retSpan = new SpannableString(pFullString);
        applyColorSpan(pColor, retSpan, Pattern.compile(pPattern, Pattern.CASE_INSENSITIVE), 0);
        return retSpan;
    }

    public static SpannableString highlightUsers(int pColor, String pFullString, boolean pClickable, final ClickCallback pCallback, List<User> userList) throws Exception {
        SpannableString retSpan = new SpannableString(pFullString);
        // Each user is matched over the whole text, so overlapping names from different users each
        // receive spans.
        for (User u : userList) {
            // user names are matched literally
            Pattern pt = Pattern.compile(Pattern.quote("" + u.getName()), Pattern.CASE_INSENSITIVE);
            // Click spans go on first, then color spans cover the same ranges, so clickable names
            // are also colored.
            if (pClickable) {
                applyClickSpan(retSpan, pt, 0, pCallback, u);
            }
            applyColorSpan(pColor, retSpan, pt, 0);
        }
        return retSpan;
    }

    /**
     * pIndexHandled is the offset where this call starts spanning. For pattern "ab" in "abxab",
     * the first call spans 0–2 and recurses from 2; that call skips the match at 0, spans 3–5 and
     * stops because 5 equals the length.
     */
    private static void applyColorSpan(int pColor, SpannableString pFullSpan, Pattern pPattern, int pIndexHandled) throws Exception {
        Matcher matcher = pPattern.matcher(pFullSpan);
        while(matcher.find()) {
            String str = matcher.group();
            // an empty match has nothing to span, and matching on from it would repeat it
            if(str.isEmpty()) break;
            // Every call builds a new matcher that searches from 0, so matches before the start
            // offset are skipped here.
            if(matcher.start() < pIndexHandled) continue;
            int end = matcher.start() + str.length();
            pFullSpan.setSpan(new ForegroundColorSpan(pColor), matcher.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // recursive call
            if(end < pFullSpan.length()) applyColorSpan(pColor, pFullSpan, pPattern, end);
            break;
        }
    }

    private static void applyClickSpan(SpannableString pFullSpan, Pattern pPattern, int pIndexHandled, final ClickCallback pCallback, final Object pParams) {
        Matcher matcher = pPattern.matcher(pFullSpan);
        while(matcher.find()) {
            String str = matcher.group();
            // an empty match has nothing to span, and matching on from it would repeat it
            if(str.isEmpty()) break;
            if(matcher.start() < pIndexHandled) continue;
            int end = matcher.start() + str.length();
            pFullSpan.setSpan(new ClickableSpan() {
                      @Override
                      public void onClick(View widget) {
                          // Each span captures the callback and the user it was built for, so
                          // tapping any occurrence reports that user.
                          pCallback.onClick(pParams);
                      }

                      @Override
                      public void updateDrawState(TextPaint ds) {   // override updateDrawState
                          super.updateDrawState(ds);
                          // Keeping the link color from super but dropping the underline leaves
                          // only the color to mark the name.
                          ds.setUnderlineText(false); // set to false to remove underline
                      }
                  }, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Recursion depth grows with the number of matches, one level per match found.
            if(end < pFullSpan.length()) applyClickSpan(pFullSpan, pPattern, end, pCallback, pParams);
            break;
        }
    }

}
