package com.ixrotix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.databinding.DataBindingUtil;

import java.util.List;

import kotlin.NotImplementedError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data may be a JSONArray, List or Object[], checked in that order. Anything else, including null,
 * behaves as an empty list. setData does not call notifyDataSetChanged.
 */
public abstract class ObjectListAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private Object data;

    public ObjectListAdapter(Context context, Object list) {
        super();

        this.context = context;
        this.data = list;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Returns null unless data is a JSONArray. getJSONObject throws JSONException for an index out
     * of range or a non-object entry.
     */
    public final JSONObject getJsonObject(int i) throws JSONException {
        JSONArray jSONArray;
        if (!(this.data instanceof JSONArray)) {
            jSONArray = null;
        } else {
            jSONArray = (JSONArray) this.data;
        }
        if (jSONArray != null) {
            return jSONArray.getJSONObject(i);
        }
        return null;
    }

    public final View getOrInflateView(View view, int i) {
        return inflateView(view, i, true);
    }

    /**
     * resId is a layout resource. It is inflated with no parent, so root layout params from its
     * XML are dropped. With reuse true, a non-null view comes back unchanged.
     */
    public final View inflateView(View view, int resId, boolean reuse) {
        View view2 = view;
        if (view == null || !reuse) {
            view2 = LayoutInflater.from(this.context).inflate(resId, null);
            view2.setTag(DataBindingUtil.bind(view2));
        }
        return view2;
    }

    public void setData(Object list) {
        this.data = list;
    }

    @Override
    public int getCount() {
        JSONArray jSONArray;
        if (!(this.data instanceof JSONArray)) {
            jSONArray = null;
        } else {
            jSONArray = (JSONArray) this.data;
        }
        if (jSONArray != null) {
            return jSONArray.length();
        }
        List list;
        if(!(this.data instanceof List)) {
            list = null;
        } else {
            list = (List) this.data;
        }
        if(list != null) {
            return list.size();
        }
        Object[] arr;

        // Primitive arrays such as int[] are not Object[], so they count as 0.
        if(!(this.data instanceof Object[])) {
            arr = null;
        } else {
            arr = (Object[]) this.data;
        }
        if(arr != null) {
            return arr.length;
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        StringBuilder sb = new StringBuilder();
        sb.append("An operation is not implemented: ");
        sb.append("not implemented");
        throw new NotImplementedError(sb.toString());
    }

    @Override
    public Object getItem(int i) {
        try {
            JSONArray jSONArray;
            if (!(this.data instanceof JSONArray)) {
                jSONArray = null;
            } else {
                jSONArray = (JSONArray) this.data;
            }
            if (jSONArray != null) {
                return jSONArray.get(i);
            }

            List list;

            if(!(this.data instanceof List)) {
                list = null;
            } else {
                list = (List) this.data;
            }

            if(list != null) {
                return list.get(i);
            }

            Object[] arr;
            if(!(this.data instanceof Object[])) {
                arr = null;
            } else {
                arr = (Object[]) this.data;
            }

            if(arr != null) {
                return arr[i];
            }

            return null;
        } catch (Throwable e) {
            // Rethrown unchanged, so JSONException reaches callers even though getItem declares no
            // checked exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable when data changes.
        return (long) i;
    }

    // Rethrows the checked JSONException unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast satisfies the compiler. The RuntimeException return type lets callers
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
