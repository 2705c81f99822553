/*
 * Shows at most two flash-sale merchandise cells, each with a picture and a formatted price, from
 * the list given to the constructor or to setlist. getView reads the Merchandise at each position
 * from that list, builds new cells as an inner LinearLayout that inflates shop_second_kill_item
 * and reuses recycled cells through a ViewHolder tag. Pictures load through the shared
 * AsyncImageLoader, with ConstantUtil.PRE_URL_FOR_IMAGE put before the picture path.
 */
package com.lorvirel.edu.ott.child.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.bean.Merchandise;
import com.lorvirel.edu.ott.child.util.AsyncImageLoader;
import com.lorvirel.edu.ott.child.util.ConstantUtil;

import java.util.List;

/**
 * 购物 - 每日秒杀adapter
 */
public class ShopSecondKillAdapter extends BaseAdapter {

    private static String TAG = ShopSecondKillAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<Merchandise> products;
    private Context mContext;
    private AsyncImageLoader asyncImageLoader;

    public ShopSecondKillAdapter(Context context, List<Merchandise> products) {
        this.mInflater = LayoutInflater.from(context);
        this.products = products;
        this.mContext = context;
        this.asyncImageLoader = AsyncImageLoader.getInstance(context);
    }

    /**
     * 从新更新数据
     * @param list
     */
    public void setlist(List<Merchandise> list) {
        // Only the reference changes and nothing is notified, so the caller must refresh the
        // adapter for the new list to appear.
        this.products = list;
    }

    /**
     * 返回适配器中显示的个数
     */
    @Override
    public int getCount() {
        // At most two cells: five products give 2, one gives 1, and a null list gives 0.
        return products == null ? 0 : Math.min(2, products.size());
    }

    /**
     * 根据position返回产品列表的指定位置的对象
     */
    @Override
    public Object getItem(int position) {
        // The position index is returned in place of the Merchandise, so callers look items up in
        // their own list.
        return position;
    }

    /**
     * 根据position返回产品列表的指定位置的Id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The position stays below getCount, which never exceeds the list size, so this read stays
        // in range.
        final Merchandise currentProduct = products.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new ItemLayout(mContext);
            holder.img = (ImageView) convertView.findViewById(R.id.shop_second_kill_img);
            holder.price = (TextView) convertView.findViewById(R.id.shop_second_kill_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imgUrl = currentProduct.getPicture();
        // An empty picture path starts no image load for this cell.
        if (!TextUtils.isEmpty(imgUrl))
            asyncImageLoader.loadDrawable(ConstantUtil.PRE_URL_FOR_IMAGE + imgUrl, holder.img);

        // The price is turned into text and passed as the only argument to the second_kill_price
        // format resource.
        holder.price.setText(String.format(mContext.getString(R.string.second_kill_price), currentProduct.getPrice() + ""));
        return convertView;
    }


    public final class ViewHolder {
        public ImageView img;
        public TextView price;
    }

    private class ItemLayout extends LinearLayout {

        private Context mContext;
        private TextView price;

        public ItemLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.mContext = context;
            initView(context);
        }

        public ItemLayout(Context context) {
            super(context);
            this.mContext = context;
            initView(context);
        }

        private void initView(Context context) {
            // The layout is attached to this cell, so findViewById in getView finds the picture
            // and price views.
            View view = LayoutInflater.from(mContext).inflate(R.layout.shop_second_kill_item, this, true);
            price = (TextView) view.findViewById(R.id.shop_second_kill_price);
        }

        @Override
        public void dispatchSetSelected(boolean selected) {
            // Only the selection state is mirrored and passed on to the children; the cell has no
            // visual change of its own on selection.
            setSelected(selected);

            super.dispatchSetSelected(selected);
        }
    }

}
