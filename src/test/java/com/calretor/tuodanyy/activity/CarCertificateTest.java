/*
 * Walks the car certification flow from the me tab. One test adds a car with a model and two
 * photographed documents, reopens it to edit, then deletes it. Another checks that a document
 * removed in its preview blocks the save. Each step clicks the real screens and runs the scheduler
 * for the server calls. The test then reads the car row and uploaded files back from the test
 * server. carScreen and chooseModel do the shared navigation: open the car screen from the popup,
 * and pick a brand's first model.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.calretor.tuodanyy.activity.EditMyInfoTest.clickStarts;
import static com.calretor.tuodanyy.activity.EditMyInfoTest.photograph;
import static com.calretor.tuodanyy.activity.EditMyInfoTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 10: certify my car from the "me" tab: model from the server, documents uploaded, edit and delete. */
public class CarCertificateTest extends AppTestBase {

    @Before
    public void device() {
        prepareDevice();
    }

    /** The car screen as the certificate popup of the "me" tab opens it. */
    static Intent carScreen(Activity me) {
        // The certificate row opens a popup, and its car item starts the car screen. The intent is
        // returned unopened so callers can check its extras first.
        me.findViewById(R.id.rl_certificate).performClick();
        return clickStarts(popup(R.id.ll_car_certificate));
    }

    /** Picks the first model of a brand in the model screen that the car screen opens. */
    static void chooseModel(Activity add, int brand) throws Exception {
        // The model screen is a tab host, and its "type" child lists two brands.
        Activity modelTab = open(clickStarts(add, R.id.rl_car_model));
        Activity models = tabChild(modelTab, "type");
        AdapterView<?> brands = models.findViewById(R.id.list_carbrand);
        assertEquals(2, brands.getAdapter().getCount());
        // The row is built straight from the adapter at the brand's index, and the click goes to
        // its inner rl_brand view.
        brands.getAdapter().getView(brand, null, brands).findViewById(R.id.rl_brand).performClick();
        // Picking a brand loads its models, and the run lets that load finish before the first
        // model is picked.
        run(800);
        AdapterView<?> carModels = models.findViewById(R.id.lv_carmodel);
        carModels.getAdapter().getView(0, null, carModels).findViewById(R.id.rl_model).performClick();
        // Hands the model screen's result back to the car screen. For example, brand 1 gives 宝马 3系
        // and brand 0 gives 奥迪 A4L.
        result(add, modelTab);
    }

    @Test
    public void carWithModelAndDocumentsIsCertifiedThenChangedAndDeleted() throws Exception {
        UserInfo user = registerAndSave("13800001210", "车主");
        Intent addIntent = carScreen(openTab("mine"));
        // A first visit carries no Type extra. Once a car is stored, the same path passes Type 1
        // and the car's RecId.
        assertFalse(addIntent.hasExtra("Type"));
        Activity add = open(addIntent);

        chooseModel(add, 1);
        assertEquals("宝马 3系", text(add, R.id.tv_car_model));

        // The driving licence and the ID card are photographed and uploaded.
        photograph(add, R.id.rl_upload_drive);
        photograph(add, R.id.rl_upload_card);
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_card).getVisibility());

        // Saving waits for the upload. A confirm dialog is then dismissed before the screen
        // finishes.
        add.findViewById(R.id.btn_add).performClick();
        run(1000);
        confirm();
        assertTrue(add.isFinishing());
        Map<String, Object> car = server.car(user.getUserID());
        assertEquals("宝马", car.get("CarBrand"));
        assertEquals("3系", car.get("CarModel"));
        // Both documents reached the server as non-empty files.
        assertTrue(server.file((String) car.get("CarPic")).length > 0);
        assertTrue(server.file((String) car.get("CardPic")).length > 0);
        // The avatar stays as it was.
        assertEquals("", server.user(user.getUserID()).get("Face"));

        // Reopened, the screen edits the stored car: its pictures open full screen, the model changes.
        Intent editIntent = carScreen(openTab("mine"));
        assertEquals(1, editIntent.getIntExtra("Type", 0));
        assertEquals(car.get("RecID"), editIntent.getIntExtra("RecId", 0));
        Activity edit = open(editIntent);
        run(1000);
        assertEquals("宝马 3系", text(edit, R.id.tv_car_model));
        // Tapping the stored driving licence picture starts a viewer with the picture's server
        // URL.
        assertEquals(car.get("CarPic"), clickStarts(edit, R.id.iv_drive).getStringExtra("ImageUrl"));
        chooseModel(edit, 0);
        edit.findViewById(R.id.btn_add).performClick();
        run(1000);
        assertTrue(edit.isFinishing());
        car = server.car(user.getUserID());
        assertEquals("奥迪 A4L", car.get("CarBrand") + " " + car.get("CarModel"));
        // The card picture is kept through the edit, though it was not photographed again.
        assertTrue(server.file((String) car.get("CardPic")).length > 0);

        Activity delete = open(carScreen(openTab("mine")));
        run(1000);
        // The right toolbar button deletes the car once the dialog is confirmed, after which the
        // server has no car for the user.
        delete.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        assertTrue(delete.isFinishing());
        assertNull(server.car(user.getUserID()));
    }

    @Test
    public void documentRemovedInThePreviewIsNotSent() throws Exception {
        UserInfo user = registerAndSave("13800001211", "车主二");
        Activity add = open(carScreen(openTab("mine")));
        chooseModel(add, 0);
        photograph(add, R.id.rl_upload_drive);
        Activity preview = open(clickStarts(add, R.id.iv_drive));
        // The preview's delete, once confirmed, returns a result that hides the driving licence
        // thumbnail on the car screen.
        preview.findViewById(R.id.iv_delete).performClick();
        confirm();
        result(add, preview);
        assertEquals(View.GONE, add.findViewById(R.id.iv_drive).getVisibility());

        add.findViewById(R.id.btn_add).performClick();
        run(1000);
        // With a document missing, saving only shows a toast and stays on the screen, and nothing
        // reaches the server.
        assertEquals("请选择车型并上传照片", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(server.car(user.getUserID()));
    }
}
