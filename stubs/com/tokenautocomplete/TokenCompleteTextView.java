// Stand-in for the TokenAutoComplete library (com.tokenautocomplete, not served): a
// MultiAutoCompleteTextView whose picked objects become tokens. Each token is one "," in the text,
// drawn as the view from getViewForObject and followed by a space; the text typed after the last
// token is the completion text. Tokens are saved with the view's state as Serializables.
package com.tokenautocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    /** Select: a tap or a delete next to a token selects it, and a delete then removes it. */
    public enum TokenClickStyle {
        /**
         * Only None and Select exist in this stub; the TokenAutoComplete library's TokenClickStyle
         * also offers Delete and SelectDeselect.
         */
        None,
        Select
    }

    private final Tokenizer tokenizer = new CommaTokenizer();
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private T selectedObject;
    private TokenSpan selectedToken;

    public TokenCompleteTextView(Context context) {
        super(context);
        setTokenizer(tokenizer);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(tokenizer);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTokenizer(tokenizer);
    }

    protected abstract View getViewForObject(T object);

    /** The object for completion text that was typed rather than picked. */
    protected abstract T defaultObject(String completionText);

    public void setTokenClickStyle(TokenClickStyle style) {
        tokenClickStyle = style;
    }

    /** The tokens' objects in text order. */
    public List<T> getObjects() {
        final Editable text = getText();
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        Arrays.sort(spans, new Comparator<TokenSpan>() {
            @Override
            public int compare(TokenSpan a, TokenSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        List<T> objects = new ArrayList<>();
        for (TokenSpan span : spans) {
            objects.add(span.object);
        }
        return objects;
    }

    /** Adds a token before the completion text. */
    public void addObject(T object) {
        Editable text = getText();
        int start = tokenizer.findTokenStart(text, text.length());
        insertToken(object, start, start);
    }

    protected String currentCompletionText() {
        Editable text = getText();
        int end = completionEnd();
        return text.subSequence(tokenizer.findTokenStart(text, end), end).toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = (T) selectedItem;
        return "";
    }

    /** Turns the completion text into a token for the object last picked, or a default one. */
    @Override
    protected void replaceText(CharSequence ignored) {
        clearComposingText();
        Editable text = getText();
        int end = completionEnd();
        int start = tokenizer.findTokenStart(text, end);
        T object = selectedObject != null ? selectedObject : defaultObject(text.subSequence(start, end).toString());
        selectedObject = null;
        insertToken(object, start, end);
    }

    private int completionEnd() {
        int end = getSelectionEnd();
        return end < 0 ? getText().length() : end;
    }

    private void insertToken(T object, int start, int end) {
        SpannableStringBuilder token = new SpannableStringBuilder(", ");
        token.setSpan(new TokenSpan(object), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getText().replace(start, end, token);
    }

    private void removeToken(TokenSpan span) {
        Editable text = getText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        if (end < text.length() && text.charAt(end) == ' ') {
            end++;
        }
        text.removeSpan(span);
        text.delete(start, end);
        if (span == selectedToken) {
            selectedToken = null;
        }
    }

    private void select(TokenSpan span) {
        if (selectedToken != null) {
            selectedToken.view.setSelected(false);
        }
        selectedToken = span;
        if (span != null) {
            span.view.setSelected(true);
        }
        invalidate();
    }

    /** The token touching offset (a token's text is one character), or null. */
    private TokenSpan tokenAt(int offset) {
        Editable text = getText();
        for (TokenSpan span : text.getSpans(Math.max(0, offset - 1), offset, TokenSpan.class)) {
            if (text.getSpanStart(span) <= offset && offset <= text.getSpanEnd(span)) {
                return span;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (tokenClickStyle == TokenClickStyle.Select && event.getAction() == MotionEvent.ACTION_UP) {
            select(tokenAt(getOffsetForPosition(event.getX(), event.getY())));
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && tokenClickStyle == TokenClickStyle.Select) {
            if (selectedToken != null) {
                removeToken(selectedToken);
                return true;
            }
            int cursor = getSelectionStart();
            if (cursor > 0 && cursor == getSelectionEnd()) {
                // The cursor sits after a token or after the space that follows it.
                TokenSpan before = tokenAt(getText().charAt(cursor - 1) == ' ' ? cursor - 1 : cursor);
                if (before != null) {
                    select(before);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected ArrayList<Serializable> getSerializableObjects() {
        ArrayList<Serializable> serializables = new ArrayList<>();
        for (T object : getObjects()) {
            if (object instanceof Serializable) {
                serializables.add((Serializable) object);
            }
        }
        return serializables;
    }

    @SuppressWarnings("unchecked")
    protected ArrayList<T> convertSerializableArrayToObjectArray(ArrayList<Serializable> serializables) {
        ArrayList<T> objects = new ArrayList<>();
        for (Serializable serializable : serializables) {
            objects.add((T) serializable);
        }
        return objects;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putSerializable("tokens", getSerializableObjects());
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        // The restored text holds only the tokens' plain commas; rebuild the tokens.
        setText("");
        for (T object : convertSerializableArrayToObjectArray((ArrayList<Serializable>) bundle.getSerializable("tokens"))) {
            addObject(object);
        }
    }

    /** Draws a token's view in place of its character, sized to the view. */
    private class TokenSpan extends ReplacementSpan {

        final T object;
        final View view;

        TokenSpan(T object) {
            this.object = object;
            view = getViewForObject(object);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            int maxWidth = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
            view.measure(maxWidth > 0 ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            if (fm != null && fm.descent - fm.ascent < view.getMeasuredHeight()) {
                fm.ascent = fm.descent - view.getMeasuredHeight();
                fm.top = fm.ascent;
            }
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.save();
            canvas.translate(x, bottom - view.getHeight());
            view.draw(canvas);
            canvas.restore();
        }
    }
}
