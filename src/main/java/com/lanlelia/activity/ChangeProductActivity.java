/*
 * Opens the product form pre-filled from the serialized "product" extra and points saving at the
 * update endpoint for that product's id. It reuses the parent form: the parent's onCreate builds
 * the views, this class then fills them, and its saveParams override supplies the request the
 * parent sends.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlelia.api.API;
import com.lanlelia.model.Product;

import org.xutils.http.RequestParams;

/**
 * The product form filled from the "product" extra; saving updates that product.
 */
public class ChangeProductActivity extends AddProductActivity {

    private Product product;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "product" extra is required; without it the first field access below throws a
        // NullPointerException.
        product = (Product) getIntent().getSerializableExtra("product");
        tv_title.setText("编辑产品");
        et_name.setText(product.title);
        et_price.setText(product.money + "");
        et_time.setText(product.serviceTime + "");
        et_tj.setText(product.tj);
        et_content.setText(product.content);
        // The existing cover id is kept as text so an unchanged image still goes with the save.
        imgId = product.imgId + "";
        Glide.with(this).load(product.img).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
    }

    @Override
    protected RequestParams saveParams() {
        // Swaps in the update endpoint and adds the product id as a body parameter.
        RequestParams params = new RequestParams(API.Host + API.uploadProductFunction);
        params.addBodyParameter("id", product.id + "");
        return params;
    }
}
