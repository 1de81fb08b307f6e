/*
 * Attaches the numeric layout R.xml.number to the R.id.kbv view of an activity and turns its key
 * presses into edits of whichever EditText has focus. The listener deletes, clears or inserts text
 * at the cursor and passes the cancel key to the caller's handler as message 888. A static weak
 * reference to the most recently bound view lets dismissKeyBoard hide it without an instance.
 */
package com.midalor.androidversion.utils;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import com.midalor.androidversion.R;

public class KeyBoardUtils {
    private Activity activity;
    /**
     * Every new instance rebinds the shared weak reference below, and dismissKeyBoard hides only
     * the most recently bound view.
     */
    private KeyboardView kbv;
    private static WeakReference<KeyboardView> kbvRef;
    private Keyboard numKey;
    private EditText et;
    private Handler handler;
    /**
     * The activity's layout must contain R.id.kbv; otherwise findViewById returns null and
     * setKeyboard throws a NullPointerException.
     */
    public KeyBoardUtils(Activity activity,Handler handler) {
        this.activity = activity;
        numKey = new Keyboard(activity, R.xml.number);
        kbv = (KeyboardView) activity.findViewById(R.id.kbv);
        // A weak reference keeps the static field from holding the view, and through it the
        // activity, in memory.
        kbvRef = new WeakReference<KeyboardView>(kbv);
        kbv.setKeyboard(numKey);
        kbv.setEnabled(true);
        kbv.setPreviewEnabled(false); // 不显示预览
        kbv.setOnKeyboardActionListener(listener);
        this.handler = handler;
    }
    /**
     * Every call builds a new instance; none is kept here, so it lives as long as the keyboard
     * view whose listener holds it.
     */
    public static KeyBoardUtils shared(Activity activity,Handler handler) {
        return new KeyBoardUtils(activity,handler);
    }

    // 隐藏数字键盘
    public static void dismissKeyBoard() {
        // Nothing happens if no instance has been created yet or the view has been collected.
        KeyboardView view = kbvRef != null ? kbvRef.get() : null;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private boolean isShow = false;
    // 设置键盘的接听事件
    KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Keys are ignored unless the focused view is an EditText; et is re-read on every
            // press.
            View view = activity.getCurrentFocus();
            if (view instanceof EditText) {
                et = (EditText) view;
            } else {
                return;
            }

            Editable editable = et.getText();
            // 得到EditText的结束时的光标位置
            int end = et.getSelectionEnd();
            // 得到EditText的起始时的光标位置
            int start = et.getSelectionStart();

            // Select-all-on-focus is turned off so that refocusing the field does not select all
            // its text, which the next digit would then replace.
            et.setSelectAllOnFocus(false);
            if (primaryCode == Keyboard.KEYCODE_CANCEL) { // 取消键，通知界面处理

                handler.sendEmptyMessage(888);

            } else if (primaryCode == Keyboard.KEYCODE_DELETE) { // 点击退格键
                // Backspace removes a selection if there is one, otherwise the character before
                // the cursor: "123" with the cursor at 3 becomes "12", and at position 0 nothing
                // changes.
                if (editable != null && editable.length() > 0) {
                    if (start != end) {
                        editable.delete(start, end); // 删除掉选中的内容
                    } else if (start > 0) {
                        // 当start的值大于0的时候,还有字符,才可以删
                        editable.delete(start - 1, start); // 删除前面的值
                    }
                }
            } else if (primaryCode == -12) {
                // 当清空键的时候
                editable.clear();

            } else { // 当有值添加的时候,删除原来的值,然后再进行添加
                // Any code other than cancel, delete and -12 (which clears the whole field) is
                // taken as a character code, so 49 inserts "1" and replaces any selection.
                String value = Character.toString((char) primaryCode);
                if (start != end) {
                    editable.delete(start, end);
                    editable.insert(start, value);
                } else {
                    editable.insert(start, value);
                }
            }
        }
    };
}
