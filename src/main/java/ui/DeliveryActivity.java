/*
 * Builds one Delivery per entry of three parallel array resources in initData. It shows them
 * through an inner adapter over the same list. A tap opens deliveryIndexActivity with that entry's
 * web address in the "Index" extra. The list is filled before the adapter is set and does not
 * change afterwards.
 */
package ui;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handset.GPLabelPro.R;

import java.util.ArrayList;
import java.util.List;

import model.Delivery;

import ui.view.deliveryIndexActivity;

/**
 * 商城列表：图片、名称、网址来自随应用发布的数组资源，点击打开对应网页
 */
public class DeliveryActivity extends RootActivity {
    /**
     * Filled once in initData; the adapter and the click listener both index it by row position.
     */
    private List<Delivery> deliveries = new ArrayList<>();
    private ListView deliveryList;

    @Override
    public void initView() {
        setContentView(R.layout.activity_delivery);
        deliveryList = (ListView) findViewById(R.id.delivery_list);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        Resources res = getResources();
        TypedArray images = res.obtainTypedArray(R.array.delivery_images);
        String[] names = res.getStringArray(R.array.delivery_names);
        String[] webs = res.getStringArray(R.array.delivery_webs);
        // The names array sets the count. Images and webs are read at the same index, so entry i
        // of each array describes one item; for example, names[2], webs[2] and the third image
        // belong together.
        for (int i = 0; i < names.length; i++) {
            // getResourceId returns 0 when the image entry is not a resource reference.
            deliveries.add(new Delivery(images.getResourceId(i, 0), names[i], webs[i]));
        }
        // Recycles the TypedArray once every id has been read; the int ids already copied stay
        // usable.
        images.recycle();

        deliveryList.setAdapter(new DeliveryAdapter());
        deliveryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeliveryActivity.this, deliveryIndexActivity.class);
                intent.putExtra("Index", deliveries.get(position).delivery_web);
                startActivity(intent);
            }
        });
    }

    class DeliveryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return deliveries.size();
        }

        @Override
        public Object getItem(int position) {
            return deliveries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list passes one and inflates a new row only
            // otherwise. All three fields are set every time, so a reused row shows no old data.
            if (convertView == null) {
                convertView = View.inflate(DeliveryActivity.this, R.layout.item_delivery, null);
            }
            Delivery delivery = deliveries.get(position);
            ((ImageView) convertView.findViewById(R.id.delivery_image)).setImageResource(delivery.delivery_image);
            ((TextView) convertView.findViewById(R.id.delivery_name)).setText(delivery.delivery_name);
            ((TextView) convertView.findViewById(R.id.delivery_web)).setText(delivery.delivery_web);
            return convertView;
        }
    }
}
