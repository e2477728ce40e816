/*
 * Shows the Spanned held in the view model's info ObservableField in the layout's TextView.
 * Pending work is a bit set in mDirtyFlags, guarded by synchronized(this). setModel sets 0x2, a
 * change to info sets 0x1, and invalidateAll sets 0x4. Each path calls requestRebind, which
 * schedules executeBindings; that method takes and clears the flags, moves the listener onto the
 * current info field and rewrites the text. All three bits lead to the same update, so any change
 * rewrites the whole text.
 */
package ua.net.tordavik.indus.databinding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import ua.net.tordavik.indus.BR;
import ua.net.tordavik.indus.view.activity.main.access.AccessViewModel;

public class AccessFragmentBindingImpl extends AccessFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // With no includes and no id map, mapBindings finds only the tagged views.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final TextView mboundView1;

    public AccessFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two is the size of the bindings array: index 0 for the root FrameLayout and index 1 for
        // the TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private AccessFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is observed, the info ObservableField, tracked under id 0.
        super(bindingComponent, root, 1
        );
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Sets the invalidate-all bit so the first pass binds the text even before a model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR, because the 0x4 bit already triggers every
                // update.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means an executeBindings pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.model belongs to this layout; other ids return false so the caller knows the
        // variable was not taken.
        if (BR.model == variableId) {
            setModel((AccessViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable AccessViewModel model) {
        this.mModel = model;
        synchronized(this) {
            // Bit 0x2 records a new model; the following notify and rebind let observers react and
            // schedule executeBindings. For example, setModel(vm) leads to a pass that reads
            // vm.getInfo() and shows its value.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local id 0 is the info field registered by updateRegistration(0, ...) in
                // executeBindings; any other id is ignored.
                return onChangeModelInfo((ObservableField<Spanned>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelInfo(ObservableField<Spanned> ModelInfo, int fieldId) {
        // 0 means every property changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true asks the framework to rebind; a nonzero fieldId returns false and
            // causes no update.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears under the lock, so a change arriving during this pass sets a fresh
            // bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AccessViewModel model = mModel;
        Spanned modelInfoGet = null;
        ObservableField<Spanned> modelInfo = null;

        // 0x7 covers all three bits, so a new model, a changed info or invalidateAll each refresh
        // the text.
        if ((dirtyFlags & 0x7L) != 0) {

                if (model != null) {
                    // read model.info
                    modelInfo = model.getInfo();
                }
                // Moves the change listener from the old info field to the current one; with no
                // model or a null info, the old listener is simply dropped, so a previous view
                // model no longer triggers updates.
                updateRegistration(0, modelInfo);


                if (modelInfo != null) {
                    // read model.info.get()
                    modelInfoGet = modelInfo.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // With no model or no info, null is passed here, which empties the text.
            TextViewBindingAdapter.setText(this.mboundView1, modelInfoGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.info
        flag 1 (0x2L): model
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
