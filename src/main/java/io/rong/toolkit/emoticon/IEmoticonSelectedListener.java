package io.rong.toolkit.emoticon;

/**
 * 表情选中监听
 */
public interface IEmoticonSelectedListener {

    /** key is the emoji itself, or "/DEL" for the delete key. */
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
