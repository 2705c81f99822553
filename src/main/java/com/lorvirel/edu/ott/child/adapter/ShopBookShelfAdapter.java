/*
 * Shows bookshelf merchandise as cells with a picture, a title and a price, limited to
 * ConstantUtil.PAGE_SIZE_BOOKSHELF items of the list given to the constructor or to setlist.
 * getView reads the Merchandise at each position straight from that list and builds new cells as
 * an inner RelativeLayout that inflates shop_bookshelf_item and switches its title between
 * scrolling and truncated as selection changes. Pictures load through the shared AsyncImageLoader,
 * with ConstantUtil.PRE_URL_FOR_IMAGE put before the picture path.
 */
package com.lorvirel.edu.ott.child.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.bean.Merchandise;
import com.lorvirel.edu.ott.child.util.AsyncImageLoader;
import com.lorvirel.edu.ott.child.util.ConstantUtil;

import java.util.List;

/**
 * 购物 - 童书馆adapter
 *
 */
public class ShopBookShelfAdapter extends BaseAdapter {
	private final static String TAG = ShopBookShelfAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<Merchandise> products;
    private Context mContext;
    private AsyncImageLoader asyncImageLoader;

    public ShopBookShelfAdapter(Context context, List<Merchandise> products) {
        this.mInflater = LayoutInflater.from(context);
        this.products = products;
        this.mContext = context;
        this.asyncImageLoader = AsyncImageLoader.getInstance(context);
    }

    

    /**
     * Only the reference is replaced and no observer is notified, so the view shows the new list
     * only after the caller asks the adapter to refresh.
     */
    public void setlist(List<Merchandise> list) {
        this.products = list;
    }


    /**
     * 返回适配器中显示的个数
     */
    @Override
    public int getCount() {
        // A null list gives 0; items beyond the bookshelf page size are never shown.
        return products == null ? 0 : Math.min(products.size(), ConstantUtil.PAGE_SIZE_BOOKSHELF);
    }

    /**
     * 根据position返回产品列表的指定位置的对象
     */
    @Override
    public Object getItem(int position) {
        // This returns the position itself rather than the Merchandise, so callers have to look up
        // items in their own list.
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
        // The position stays below getCount, which is at most the list size, so this get stays in
        // range.
        final Merchandise currentProduct = products.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new ItemLayout(mContext);
            holder.img = (ImageView) convertView.findViewById(R.id.shop_baby_img);
            holder.price = (TextView) convertView.findViewById(R.id.shop_baby_price);
            holder.title = (TextView) convertView.findViewById(R.id.shop_baby_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imgUrl = currentProduct.getPicture();
        Log.i(TAG, "position==" + position + "  imgUrl=" + ConstantUtil.PRE_URL_FOR_IMAGE + imgUrl);
        // An empty picture URL starts no load and clears the picture a recycled item still shows.
        if (!TextUtils.isEmpty(imgUrl)) {
            asyncImageLoader.loadDrawable(ConstantUtil.PRE_URL_FOR_IMAGE + imgUrl, holder.img);
        } else {
            holder.img.setImageDrawable(null);
        }
        holder.title.setText(currentProduct.getName());
        // The price string has to parse as a double, or getView throws NumberFormatException; "0"
        // and "0.00" both show the free text, while "12.5" shows "￥12.5" using the raw string.
        if (Double.parseDouble(currentProduct.getPrice()) == 0) {
            holder.price.setText(mContext.getString(R.string.price_forfree));
        } else {
            holder.price.setText("￥" + currentProduct.getPrice());
        }
        return convertView;
    }

    public final class ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView price;
    }

    private class ItemLayout extends RelativeLayout {

        private Context mContext;
        private TextView mTextView;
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
            // The layout is attached to this cell, so the holder lookups in getView find its
            // views.
            View view = LayoutInflater.from(mContext).inflate(R.layout.shop_bookshelf_item, this, true);
            mTextView = (TextView) view.findViewById(R.id.shop_baby_item_title);
            price = (TextView) view.findViewById(R.id.shop_baby_price);
        }

        @Override
        public void dispatchSetSelected(boolean selected) {
            setSelected(selected);
            if (selected) {
                /**文字滚动*/
                mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                /**文字缩略*/
                mTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
            super.dispatchSetSelected(selected);
        }
    }

}
