/*
 * Stores every value of one homework attachment click when the listener is built and forwards
 * them, plus the clicked view, to HomeworkAttachmentAdapter.onAttachmentClick. All fields are
 * final, so the values passed are the ones given at construction.
 */
package com.renrira.ssms.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.renrira.ssms.model.AttachmentData;

public final class HomeworkAttachmentClickListener implements View.OnClickListener {

    private final HomeworkAttachmentAdapter adapter;

    private final ViewGroup group;

    private final HomeworkAttachmentAdapter.ViewHolder holder;

    private final AttachmentData data;

    private final int position;

    private final String name;

    private final String url;

    private final long id;

    private final String type;

    public HomeworkAttachmentClickListener(HomeworkAttachmentAdapter adapter, ViewGroup group, HomeworkAttachmentAdapter.ViewHolder holder, AttachmentData data, int position, String name, String url, long id, String type) {
        this.adapter = adapter;
        this.group = group;
        this.holder = holder;
        this.data = data;
        this.position = position;
        this.name = name;
        this.url = url;
        this.id = id;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        // Arguments go out in the constructor's order, with the clicked view appended last.
        adapter.onAttachmentClick(group, holder, data, position, name, url, id, type, v);
    }
}
