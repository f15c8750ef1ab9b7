/*
 * Robolectric tests for the product list screen and its add and edit forms. products logs in, taps
 * the home tile and builds ProductActivity from the started intent, keeping the controller in
 * screen. loaded waits until the list is enabled, and back pauses and resumes the list so it
 * reloads after a form closes. row binds rows with no recycled view, so titles can read every row,
 * including off-screen ones. The server table counts show whether a form actually sent anything.
 */
package com.lanlelia;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.activity.AddProductActivity;
import com.lanlelia.activity.ChangeProductActivity;
import com.lanlelia.activity.ProductActivity;
import com.lanlelia.model.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProductTest extends AppTest {
    /**
     * Set by products. back uses it to pause and resume the same list instance.
     */
    private ActivityController<ProductActivity> screen;

    @Test
    public void listShowsOwnProducts() {
        ProductActivity a = products(PHONE);
        assertEquals(Arrays.asList("心理健康评估", "亲子沟通辅导", "婚恋情感咨询"), titles(a));
        View r = row(a, 0);
        assertEquals("￥300.0", text(r, R.id.tv_money));
        assertEquals("评分: 4.0", text(r, R.id.tv_mark));
        assertEquals("销量: 8", text(r, R.id.tv_sales));
    }

    @Test
    public void deleteAsksThenReloadsWithoutIt() {
        ProductActivity a = products(PHONE);
        // Row 1 is the second product. Its delete button asks first, and the no button only closes
        // the dialog, so the server still has product 202.
        row(a, 1).findViewById(R.id.tv_sc).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_no).performClick();
        assertFalse(d.isShowing());
        assertEquals("亲子沟通辅导", server.get("products", 202, "name"));

        row(a, 1).findViewById(R.id.tv_sc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        waitTitles(a, "心理健康评估", "婚恋情感咨询");
        // Confirming removes product 202 on the server, and the reload shows only the other two.
        assertNull(server.get("products", 202, "name"));
    }

    @Test
    public void addPublishesWithUploadedCover() throws Exception {
        ProductActivity a = products(PHONE);
        click(a, R.id.ll_add);
        AddProductActivity f = Host.open(Host.waitStarted());
        fill(f, "职场压力疏导", "99", "30", "工作日晚上", "帮助梳理职场压力。");
        pick(f);
        click(f, R.id.btn);
        Host.waitFor(f::isFinishing);
        assertToast("提交成功");

        a = back();
        // The new product comes first in the list. Its stored condition and duration come from the
        // typed fields, and the cover is an uploaded file.
        assertEquals("职场压力疏导", titles(a).get(0));
        assertEquals("￥99.0", text(row(a, 0), R.id.tv_money));
        Product p = (Product) ((ListView) a.findViewById(R.id.lv)).getAdapter().getItem(0);
        assertEquals("工作日晚上", server.get("products", p.id, "condition"));
        assertEquals("30", server.get("products", p.id, "service_time"));
        assertTrue(server.get("images", p.imgId, "file").startsWith("up"));
    }

    @Test
    public void editFillsFormAndSaves() {
        ProductActivity a = products(PHONE);
        row(a, 0).findViewById(R.id.tv_bj).performClick();
        ChangeProductActivity f = Host.open(Host.waitStarted());
        // The form is filled from the chosen product, with the price shown as a double.
        assertEquals("心理健康评估", text(f, R.id.et_name));
        assertEquals("300.0", text(f, R.id.et_price));
        assertEquals("90", text(f, R.id.et_time));
        assertEquals("请在安静环境下进行", text(f, R.id.et_tj));
        assertEquals("通过专业量表与访谈，评估当前的心理状态。", text(f, R.id.et_content));
        type(f, R.id.et_name, "心理状态评估");
        type(f, R.id.et_price, "320");
        click(f, R.id.btn);
        Host.waitFor(f::isFinishing);

        // No new picture was picked, and the saved product's cover id is 19.
        assertEquals("19", server.get("products", 203, "cover_img_id"));
        a = back();
        assertEquals(Arrays.asList("心理状态评估", "亲子沟通辅导", "婚恋情感咨询"), titles(a));
        assertEquals("￥320.0", text(row(a, 0), R.id.tv_money));
    }

    @Test
    public void formRefusesMissingFields() throws Exception {
        products(PHONE);
        AddProductActivity f = Host.open(AddProductActivity.class);
        int images = server.count("images");
        fill(f, "职场压力疏导", "99", "30", "工作日晚上", "帮助梳理职场压力。");
        // The first submit has no cover. The second has a cover but an empty duration. Both are
        // refused.
        click(f, R.id.btn);
        assertToast("请填写完整后重试");
        pick(f);
        type(f, R.id.et_time, "");
        click(f, R.id.btn);
        assertToast("请填写完整后重试");
        // The image count is unchanged, so a refused form uploads nothing, not even the picked
        // cover.
        assertEquals(images, server.count("images"));
    }

    @Test
    public void addOnlyWhenApproved() {
        // The unapproved account has no products. Its add button shows the approval prompt and
        // starts no screen.
        ProductActivity a = products("13800000002");
        assertTrue(titles(a).isEmpty());
        click(a, R.id.ll_add);
        assertToast("请审核通过后再试");
        assertNull(Host.nextStarted());
    }

    /** Logs in and opens the list from the home tab's 产品管理 tile. */
    private ProductActivity products(String phone) {
        click(login(phone, PASSWORD), R.id.ll_cpgl);
        screen = Robolectric.buildActivity(ProductActivity.class, Host.waitStarted()).setup();
        return loaded();
    }

    /** The list is disabled until its reply is read. */
    private ProductActivity loaded() {
        final ListView lv = (ListView) screen.get().findViewById(R.id.lv);
        Host.waitFor(lv::isEnabled);
        return screen.get();
    }

    /** Coming back to the list from another screen. */
    private ProductActivity back() {
        screen.pause().resume();
        return loaded();
    }

    private void waitTitles(final ProductActivity a, String... expected) {
        final List<String> want = Arrays.asList(expected);
        final ListView lv = (ListView) a.findViewById(R.id.lv);
        Host.waitFor(() -> lv.isEnabled() && titles(a).equals(want));
    }

    private static View row(Activity a, int i) {
        ListView lv = (ListView) a.findViewById(R.id.lv);
        // Passing no recycled view binds a fresh row for any position, whether or not it is laid
        // out.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> titles(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.lv);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Reads one title per adapter item in order. An empty adapter gives an empty list.
            l.add(text(row(a, i), R.id.tv_title));
        }
        return l;
    }

    private static void fill(Activity f, String name, String price, String time, String condition, String content) {
        type(f, R.id.et_name, name);
        type(f, R.id.et_price, price);
        type(f, R.id.et_time, time);
        type(f, R.id.et_tj, condition);
        type(f, R.id.et_content, content);
    }

    /** Taps the cover and picks a PNG from the album, as the gallery would answer. */
    private static void pick(Activity f) throws Exception {
        click(f, R.id.iv);
        answerPick(f);
    }
}
