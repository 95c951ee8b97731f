/*
 * Base ListView adapter over data that may be a JSONArray, a List or an Object array. getCount and
 * getItem test those types in that order and treat anything else, including null, as empty.
 * Subclasses write getView and can use inflateView, which stores each new view's data binding in
 * its tag. setData swaps the backing object without calling notifyDataSetChanged, so callers do
 * that to refresh.
 */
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
     * Returns null unless the data is a JSONArray. For a JSONArray, an out-of-range position or an
     * element that is not an object throws JSONException.
     */
    public final JSONObject getJsonObject(int position) throws JSONException {
        JSONArray jsonArray;
        if (!(this.data instanceof JSONArray)) {
            jsonArray = null;
        } else {
            jsonArray = (JSONArray) this.data;
        }
        if (jsonArray != null) {
            return jsonArray.getJSONObject(position);
        }
        return null;
    }

    public final View getOrInflateView(View view, int resId) {
        return inflateView(view, resId, true);
    }

    public final View inflateView(View view, int resId, boolean reuse) {
        View itemView = view;
        // Inflating with a null parent drops the layout root's layout_ attributes. With reuse
        // true, a recycled view is returned untouched and keeps the binding already in its tag.
        if (view == null || !reuse) {
            itemView = LayoutInflater.from(this.context).inflate(resId, null);
            itemView.setTag(DataBindingUtil.bind(itemView));
        }
        return itemView;
    }

    public void setData(Object list) {
        this.data = list;
    }

    @Override
    public int getCount() {
        JSONArray jsonArray;
        if (!(this.data instanceof JSONArray)) {
            jsonArray = null;
        } else {
            jsonArray = (JSONArray) this.data;
        }
        if (jsonArray != null) {
            return jsonArray.length();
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

        // Only reference arrays match here. A String[] of two items counts 2, while an int[] is
        // not an Object[] and counts 0.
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
    public Object getItem(int position) {
        // Out-of-range positions fail with the exception of their type: JSONException from
        // JSONArray.get, IndexOutOfBoundsException from List.get and
        // ArrayIndexOutOfBoundsException from the array.
        try {
            JSONArray jsonArray;
            if (!(this.data instanceof JSONArray)) {
                jsonArray = null;
            } else {
                jsonArray = (JSONArray) this.data;
            }
            if (jsonArray != null) {
                return jsonArray.get(position);
            }

            List list;

            if(!(this.data instanceof List)) {
                list = null;
            } else {
                list = (List) this.data;
            }

            if(list != null) {
                return list.get(position);
            }

            Object[] arr;
            if(!(this.data instanceof Object[])) {
                arr = null;
            } else {
                arr = (Object[]) this.data;
            }

            if(arr != null) {
                return arr[position];
            }

            return null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable when the data changes.
        return position;
    }

    // Rethrows the checked JSONException unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
