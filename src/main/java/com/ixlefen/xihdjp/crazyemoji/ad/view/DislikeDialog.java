/*
 * Shows a Pangolin ad's filter words as a plain list. The words list given to the constructor
 * supplies both the row labels and the value passed back on a tap. The click listener is optional.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom dislike dialog of a Pangolin ad: lists the ad's reasons; picking one closes it and reports it.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    /**
     * Must not be null: onCreate iterates it, and list positions index straight back into it.
     */
    private final List<FilterWord> words;
    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        this.words = words;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Labels are built in the same order as words, so an adapter position is also the index of
        // its FilterWord.
        List<String> names = new ArrayList<>();
        for (FilterWord word : words) {
            names.add(word.getName());
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog is dismissed before the listener runs, so it closes even when no listener
            // is set.
            dismiss();
            if (onDislikeItemClick != null) {
                onDislikeItemClick.onItemClick(words.get(position));
            }
        });
        setContentView(list);
    }

    /**
     * Can be set before or after the dialog is shown, because the tap handler reads the field at
     * click time.
     */
    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }
}
