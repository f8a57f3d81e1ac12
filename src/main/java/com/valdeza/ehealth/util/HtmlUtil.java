/*
 * Rewrites HTML strings with regular expressions. wrapHtmlContent prefixes relative image sources
 * through wrapTagAttribute and prepends a stylesheet link, while stripHtml reduces markup to plain
 * text, as WebUtil does for summaries.
 */
package com.valdeza.ehealth.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: HtmlUtil
 * @Description: Html wrapper
 */
public class HtmlUtil {

    /**
     * Each opening tagName tag is matched without its closing '>', which therefore stays in the
     * output. Only the first double-quoted attName value becomes searchAtt + value + wrapper, so
     * tag img, attName src, searchAtt src="P and wrapper " turn <img src="a.png"> into <img
     * src="Pa.png">. Single-quoted values are left as they are.
     */
    public static String wrapTagAttribute(String htmlString, String tagName, String attName, String searchAtt,
                                          String wrapper) {
        String regex_div = "<\\s*" + tagName + "\\s+([^>]*)\\s*";
        String regex_span = attName + "\\s*=\\s*\"([^\"]+)\"";
        Pattern p_div = Pattern.compile(regex_div, Pattern.CASE_INSENSITIVE);
        Pattern p_span = Pattern.compile(regex_span, Pattern.CASE_INSENSITIVE);
        Matcher m_div = p_div.matcher(htmlString);
        StringBuffer sb = new StringBuffer();
        while (m_div.find()) {
            StringBuffer sbreplace = new StringBuffer("<" + tagName + " ");
            Matcher m_span = p_span.matcher(m_div.group(1));
            if (m_span.find()) {
                // quoteReplacement keeps any '$' or '\' in the new text from being read as group
                // references, here and when the rebuilt tag is appended.
                m_span.appendReplacement(sbreplace, Matcher.quoteReplacement(searchAtt + m_span.group(1) + wrapper));
            }
            m_span.appendTail(sbreplace);
            m_div.appendReplacement(sb, Matcher.quoteReplacement(sbreplace.toString()));
        }
        m_div.appendTail(sb);
        return sb.toString();
    }

    public static String stripHtml(String content) {
        // <script>tags
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>";
        // <style>tags
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>";
        // other HTML tags
        String regEx_html = "<[^>]+>";
        // Script and style blocks lose their contents before the generic tag pass, which would
        // strip only their tags and leave the code as text. The lazy match ends each block at its
        // nearest closing tag.
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(content);
        content = m_script.replaceAll("");
        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(content);
        content = m_style.replaceAll("");
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(content);
        content = m_html.replaceAll("");
        // Trimming comes before entity removal, so "text &nbsp;" ends as "text " with its space
        // kept.
        content = content.trim();
        // The semicolon form must be removed before the bare form. Otherwise "&nbsp;" would leave
        // a stray ";". Both forms are deleted, not turned into spaces.
        content = content.replaceAll("&nbsp;", "");
        content = content.replaceAll("&nbsp", "");

        return content;
    }

    /**
     * Wraps the content with the stylesheet link.
     */
    public static String wrapHtml(String content) {

        return wrapHtmlContent(content, true);
    }


    public static String wrapHtmlContent(String content, boolean useCss) {
        // Null or empty input yields an empty string with no stylesheet link.
        if (TextUtils.isEmpty(content))
            return "";
        Pattern p = Pattern.compile("<img(.[^>]*?)src=('|\\\")(.*?)('|\\\").*?>", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        // Only the first img tag's src decides whether wrapTagAttribute adds the image server
        // prefix.
        if (m.find()) {
            String str = m.group(3);
            if (!TextUtils.isEmpty(str)) {
                // relative image paths get the image server prefix
                if (!str.startsWith("http")) {
                    String temp = "src=\"" + "http://smanager.sample.example/";
                    content = wrapTagAttribute(content, "img", "src", temp, "\"");
                }
            }
        }
        // The millisecond timestamp makes the stylesheet URL differ on each call, so a cached copy
        // is not reused; the false branch also puts the content in a body with zero margin and
        // padding.
        if (useCss) {
            content = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + "http://admintest.site.example:9005/css/tt.css" + "?t=" + System.currentTimeMillis() + "\" />" + content;
        } else {
            content = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + "http://admintest.site.example:9005/css/tt.css" + "?t=" + System.currentTimeMillis() + "\" />" + "<body style='margin:0;padding:0'>" + content + "</body>";
        }
        return content;
    }
}
