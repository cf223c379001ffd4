package com.drarovo.ui.audit.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drarovo.R;

import v7.EventBus;

/**
 * Button that posts an AuditHistoryEvent carrying the entity object id on the EventBus. Wire it
 * through either getView() or inflate(ViewStub).
 */
public class AuditHistoryContainer extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "AuditHistoryContainer";
    private final String entityObjId;
    private Button auditHistoryBtn;

    public AuditHistoryContainer(final Context context, String entityObjectId) {
        super(context);
        this.entityObjId = entityObjectId;
    }

    public View getView() {
        // Inflated without a parent, so layout params from the layout's root are not applied.
        final View v = LayoutInflater.from(this.getContext()).inflate(R.layout.audit_history_container, null);
        auditHistoryBtn = v.findViewById(R.id.audit_history_btn);
        auditHistoryBtn.setOnClickListener(this);
        return v;
    }

    public void inflate(final ViewStub viewStub) {
        // Any failure is ignored and the button stays unbound. For example, a ViewStub can only be
        // inflated once.
        try {
            final View v = viewStub.inflate();
            auditHistoryBtn = v.findViewById(R.id.audit_history_btn);
            auditHistoryBtn.setOnClickListener(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Always posts the id given at construction.
        EventBus.getDefault().post(new AuditHistoryEvent(entityObjId));
    }

    public static class AuditHistoryEvent {
        private String entityObjectId;

        AuditHistoryEvent(final String entityObjectId) {
            this.entityObjectId = entityObjectId;
        }

        public String getEntityObjectId() {
            return entityObjectId;
        }

        public void setEntityObjectId(String entityObjectId) {
            this.entityObjectId = entityObjectId;
        }
    }
}
