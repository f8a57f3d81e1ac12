/*
 * Holds the fixed set of bracketed emoji tags offered in chat, as a shared public array.
 */
package com.valdeza.ehealth.util.chat;

public class EmojiList {

    public static String[] emojis = {
            "[期待]", "[谢谢]", "[神医]", "[愤怒]", "[欣喜]", "[炸弹]", "[恶魔]", "[重伤]", "[疑问]", "[脸黑]", "[无脸]", "[发烧]", "[难受]", "[哭泣]", "[笑哭]", "[晕]", "[伤心]", "[闭嘴]",
            "[微笑]", "[大笑]", "[憨笑]", "[龇笑]", "[酷]", "[得意]", "[困]", "[哈欠]", "[眼瞎]", "[难过]", "[可怜]", "[斜眼]","[天使]","[受伤]" };
}
