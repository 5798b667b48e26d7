package ir.norsabex.lib.View.MoreView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ir.norsabex.lib.View.MoreView.link.MoreLink;
import ir.norsabex.lib.View.MoreView.link.RegisterItem;

/**
 * A RecyclerView adapter for rows of several types. Each registered RegisterItem links a data
 * class (the T of its MoreViewHolder<T>) to a layout and holder; every item is drawn by the holder
 * registered for its class. Data is appended with loadData and cleared with removeAllData.
 */
public class MoreAdapter extends RecyclerView.Adapter<MoreViewHolder<Object>> implements MoreLink {

    private static final long ANIM_DURATION = 300L;

    private final ArrayList<Object> list = new ArrayList<>();
    /** Every registration made; a view type is an index in this list. */
    private final List<RegisterItem> types = new ArrayList<>();
    /** The view type currently drawing each data class. */
    private final Map<Class<?>, Integer> typeByData = new LinkedHashMap<>();
    private Object configData;
    private int animStartPosition = -1;
    private int lastAnimatedPosition = -1;
    private int showLessItemCount = -1;

    @Override
    public void register(@NonNull RegisterItem item) {
        Class<?> dataClass = dataClassOf(item.getClazz());
        Integer current = typeByData.get(dataClass);
        if (current != null && isSame(types.get(current), item)) {
            return;
        }
        types.add(item);
        typeByData.put(dataClass, types.size() - 1);
    }

    /** Sets this adapter on recyclerView. */
    public MoreLink attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    /** Appends data: every element of a collection, or data itself; null adds nothing. */
    public void loadData(Object data) {
        if (data == null) {
            return;
        }
        int start = list.size();
        if (data instanceof Collection) {
            list.addAll((Collection<?>) data);
        } else {
            list.add(data);
        }
        int added = list.size() - start;
        if (added == 0) {
            return;
        }
        if (showLessItemCount >= 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, added);
        }
    }

    public void removeAllData() {
        list.clear();
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /** Rows from position on fade in the first time they appear. */
    public void startAnimPosition(int position) {
        animStartPosition = position;
    }

    /** Handed to each holder's onConfigData before it binds. */
    public void setConfigData(Object data) {
        configData = data;
    }

    /** Shows at most count rows until removeShowLessItemCount; the caller notifies. */
    public void setShowLessItemCount(int count) {
        showLessItemCount = count;
    }

    public void removeShowLessItemCount() {
        showLessItemCount = -1;
    }

    /** The loaded items (the adapter's own list). */
    public List<Object> getList() {
        return list;
    }

    public Object getData(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return showLessItemCount >= 0 ? Math.min(showLessItemCount, list.size()) : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = list.get(position);
        if (item != null) {
            Integer type = typeByData.get(item.getClass());
            if (type != null) {
                return type;
            }
            for (Map.Entry<Class<?>, Integer> entry : typeByData.entrySet()) {
                if (entry.getKey().isInstance(item)) {
                    return entry.getValue();
                }
            }
        }
        throw new IllegalStateException("MoreAdapter: no holder registered for "
                + (item == null ? "null" : item.getClass().getName()) + " at " + position);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public MoreViewHolder<Object> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RegisterItem item = types.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutId(), parent, false);
        MoreViewHolder<Object> holder;
        try {
            Constructor<?> constructor = item.getClazz().getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            holder = (MoreViewHolder<Object>) constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MoreAdapter: cannot build " + item.getClazz().getName(), e);
        }
        holder.clickListener = item.getClickListener();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MoreViewHolder<Object> holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull MoreViewHolder<Object> holder, int position,
                                 @NonNull List<Object> payloads) {
        if (configData != null) {
            holder.onConfigData(configData);
        }
        holder.bindData(list.get(position), payloads);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull MoreViewHolder<Object> holder) {
        int position = holder.getLayoutPosition();
        if (animStartPosition >= 0 && position >= animStartPosition && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(ANIM_DURATION).start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MoreViewHolder<Object> holder) {
        holder.itemView.animate().cancel();
        holder.itemView.setAlpha(1f);
    }

    private static boolean isSame(RegisterItem a, RegisterItem b) {
        return a.getLayoutId() == b.getLayoutId() && a.getClazz() == b.getClazz()
                && a.getClickListener() == b.getClickListener();
    }

    /** The T of the MoreViewHolder<T> that holder extends; Object when it is not a plain class. */
    static Class<?> dataClassOf(Class<?> holder) {
        Class<?> c = holder;
        while (c != null && c.getSuperclass() != MoreViewHolder.class) {
            c = c.getSuperclass();
        }
        if (c != null && c.getGenericSuperclass() instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
            if (arg instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) arg).getRawType();
            }
        }
        return Object.class;
    }
}
