/*
 * Wires the face panel once the XML children exist. onFinishInflate looks up the input and the
 * grid, builds the grid's adapter from FaceParser's codes, and hooks up the grid and the face
 * button. The listener is told when a face is inserted and when the panel is about to open.
 * isFaceShowing and hideFace let the host check and close the panel itself.
 */
package com.landevan.duihuaedit.common.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bmy.bmynovel.R;

import java.util.ArrayList;
import java.util.List;

import platform.face.FaceParser;

/**
 * Input bar with a face panel. Children it expects (by id): ed_dis_detail (EditText, the input),
 * btn_face (View, opens and closes the panel), face_grid (GridView, GONE at first; filled here with
 * FaceParser's faces, a tap inserts the face's code at the cursor).
 */
public class FaceRelativeLayout extends RelativeLayout {

    public interface OnHideSoftKeyboardListener {
        void onHideSoftKeyboard();

        void onFaceInput(SpannableString spannableString);
    }

    /**
     * Optional; every use checks it for null.
     */
    private OnHideSoftKeyboardListener listener;
    private EditText editText;
    private GridView faceGrid;

    public FaceRelativeLayout(Context context) {
        super(context);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnhideSoftKeyboardListener(OnHideSoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = findViewById(R.id.ed_dis_detail);
        faceGrid = findViewById(R.id.face_grid);
        // The codes are copied into a list once, so positions stay the same across getCount,
        // getView and item clicks.
        final List<String> codes = new ArrayList<>(FaceParser.getInstance().getFaces().keySet());
        faceGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return codes.size();
            }

            @Override
            public Object getItem(int position) {
                return codes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled ImageView when the grid hands one back, and makes a new one
                // otherwise.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                // Each cell is 36 dp square; at density 2 that is 72 px.
                int size = (int) (36 * getResources().getDisplayMetrics().density);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setImageResource(FaceParser.getInstance().getFaces().get(codes.get(position)));
                return view;
            }
        });
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // FaceParser turns the code into the SpannableString that is inserted and passed
                // to the listener.
                SpannableString face = FaceParser.getInstance().parse(getContext(), codes.get(position));
                // getSelectionStart returns -1 when the field has no cursor, so the face is then
                // inserted at the start instead of at an invalid index.
                int start = Math.max(editText.getSelectionStart(), 0);
                editText.getText().insert(start, face);
                if (listener != null) {
                    listener.onFaceInput(face);
                }
            }
        });
        // The button toggles: a tap while the panel is open only closes it.
        findViewById(R.id.btn_face).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFaceShowing()) {
                    hideFace();
                    return;
                }
                // The host is asked to hide the soft keyboard before the panel is made visible.
                if (listener != null) {
                    listener.onHideSoftKeyboard();
                }
                faceGrid.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Valid only after onFinishInflate has run, because faceGrid is null until then.
     */
    public boolean isFaceShowing() {
        return faceGrid.getVisibility() == View.VISIBLE;
    }

    public void hideFace() {
        // GONE rather than INVISIBLE, so the panel gives up its space in the layout.
        faceGrid.setVisibility(View.GONE);
    }
}
