/*
 * Tests the native booking screens of the registering service under Robolectric against the test
 * server. The first test walks the whole flow: each step taps a row or button and takes the
 * started activity through next(). It then finds the booking under My Registrations and cancels
 * it. The other tests start single screens with preferences set through SharedPreferencesUtils, as
 * earlier screens store them. They check the city choice, hospital paging, a full day, the form
 * checks, mobile binding, adding a patient and a refused order. Server requests are checked
 * through server.log.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.mycenter.MyRegisteringActivity;
import cn.garrotro.quanjia.ui.mycenter.ReservationDetailActivity;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import server.ApiServer;

/**
 * The native booking flow, from the registering screen to the success page, and the booking under
 * my registrations, where it is cancelled; then the rules and error paths of its screens.
 */
public class NativeBookingTest extends RegisteringTestCase {

	@Test
	public void bookingThroughTheFlowIsListedUnderMyRegistrationsAndCancelled() throws Exception {
		User user = loginAs("booker");
		user.setMobile("13812345678");
		// The mobile is saved with the login so the success page has a phone number to mask.
		app().saveLoginInfo(user);
		RegisteringServiceActivity home = Robolectric.buildActivity(RegisteringServiceActivity.class).setup().get();
		ListView hospitals = (ListView) home.findViewById(R.id.listview);
		// The hospital list fills asynchronously, so the test waits for its adapter before
		// tapping.
		waitFor(() -> hospitals.getAdapter() != null);
		tap(hospitals, 0);
		SelectKeShi cats = next(home, SelectKeShi.class);
		tap(rows(cats, R.id.pr_keshi_list), 0);
		SelectSecondKeShi deps = next(cats, SelectSecondKeShi.class);
		tap(rows(deps, R.id.pr_erji_keshi_list), 0);
		SelectDoctor doctors = next(deps, SelectDoctor.class);
		tap(rows(doctors, R.id.pr_doctor_list), 0);
		DoctorInformation doctor = next(doctors, DoctorInformation.class);
		// Waiting for the level text ensures the doctor's data has loaded before a day row is
		// tapped.
		waitFor(() -> "主任医师".equals(text(doctor, R.id.tv_doctor_leve)));
		tap(rows(doctor, R.id.pr_doctor_yuyue), 0);
		SelectTime time = next(doctor, SelectTime.class);
		LinearLayout slots = (LinearLayout) time.findViewById(R.id.ll_am_time);
		// The morning slot row fills with three children, and tapping the first opens
		// Certification.
		waitFor(() -> slots.getChildCount() == 3);
		slots.getChildAt(0).performClick();

		Certification cert = next(time, Certification.class);
		((EditText) cert.findViewById(R.id.et_guahao_name)).setText("张三");
		((EditText) cert.findViewById(R.id.et_guahao_cardId)).setText("110101199003071234");
		cert.findViewById(R.id.ll_certification_item_sex).performClick();
		// Choosing the women option here is what makes the later patient add send sex 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_women).performClick();
		cert.findViewById(R.id.bt_submit).performClick();
		ConfirmReservation confirm = next(cert, ConfirmReservation.class);
		// The confirm screen loads the patient asynchronously; once the name appears, the screen
		// is ready to submit.
		waitFor(() -> "张三".equals(text(confirm, R.id.tv_ill_person)));
		String day = LocalDate.now().plusDays(1).toString();
		// The date is tomorrow, then two spaces, then the slot's time range, 08:00-09:00 for the
		// first morning slot.
		assertEquals(day + "  08:00-09:00", text(confirm, R.id.tv_yuyue_date));
		confirm.findViewById(R.id.bt_submit).performClick();
		ReservationSuccess success = next(confirm, ReservationSuccess.class);
		// The order number is GH, then the date without dashes, then a five-digit sequence; this
		// is the day's first order, so the sequence is 00001.
		String orderNo = "GH" + day.replace("-", "") + "00001";
		assertEquals(orderNo, text(success, R.id.tv_success_orderNo));
		// The phone keeps its first three and last four digits: 13812345678 becomes 138****5678.
		assertEquals("138****5678", text(success, R.id.tv_success_phone));
		// The card keeps its first three and last six characters and masks the nine between them:
		// 110101199003071234 becomes 110*********071234.
		assertEquals("110*********071234", text(success, R.id.tv_success_card));
		ApiServer.Req add = server.log.stream().filter(r -> r.path.equals("v1/patient/add")).findFirst().get();
		assertEquals("2", add.get("sex"));

		ActivityController<MyRegisteringActivity> controller = Robolectric.buildActivity(MyRegisteringActivity.class).setup();
		MyRegisteringActivity mine = controller.get();
		ListView orders = rows(mine, R.id.prlv_my_registration);
		assertEquals(1, orders.getAdapter().getCount());
		// A row view is built straight from the adapter to read the doctor name the order carries.
		View row = orders.getAdapter().getView(0, null, orders);
		assertEquals("王心明", ((TextView) row.findViewById(R.id.tv_myguahao_doctor_name)).getText().toString());
		tap(orders, 0);
		ReservationDetailActivity detail = next(mine, ReservationDetailActivity.class);
		assertEquals(orderNo, text(detail, R.id.tv_yuyue_detail_order_no));
		detail.findViewById(R.id.bt_cancel_Registering).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		// Pausing and resuming makes My Registrations reload, and the cancelled booking leaves the
		// empty view showing.
		controller.pause().resume();
		waitFor(() -> mine.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE
				&& mine.findViewById(R.id.prlv_my_registration).getVisibility() == View.GONE);
	}

	@Test
	public void cityPickerSetsTheAreaOfTheRecommendedHospitals() throws Exception {
		RegisteringServiceActivity home = Robolectric.buildActivity(RegisteringServiceActivity.class).setup().get();
		// The header's right text opens the city picker.
		home.findViewById(R.id.header_right_text).performClick();
		SelectCity city = next(home, SelectCity.class);
		ListView provinces = (ListView) city.findViewById(R.id.Shoplist_onelist1);
		ListView cities = (ListView) city.findViewById(R.id.Shoplist_twolist1);
		waitFor(() -> provinces.getAdapter() != null && cities.getAdapter() != null);
		// Before any province is tapped, the city column already shows cities, with 北京市 first.
		assertEquals("北京市", cities.getAdapter().getItem(0));
		tap(provinces, 1);
		// Tapping province index 1 replaces the city column, which then starts with 广州市.
		waitFor(() -> "广州市".equals(cities.getAdapter().getItem(0)));
		tap(cities, 0);
		// Choosing a city closes the picker at once and stores its id as city_id; the home header
		// then shows the city name.
		assertTrue(city.isFinishing());
		assertEquals("440100", pref("city_id", 0));
		waitFor(() -> "广州市".equals(text(home, R.id.header_right_text)));

		tap(home, R.id.rl_more);
		RecommendHospital more = next(home, RecommendHospital.class);
		ListView list = rows(more, R.id.pr_hospital_list);
		assertEquals(10, list.getAdapter().getCount());
		// The first page of recommended hospitals is requested with the stored city as area_id.
		assertTrue(server.log.stream().anyMatch(r -> r.path.equals("v1/hospital/commends")
				&& "1".equals(r.get("page_num")) && "440100".equals(r.get("area_id"))));
	}

	@Test
	public void hospitalListPagesAndALaterRowOpensItsOwnHospital() throws Exception {
		RegisteringServiceActivity home = Robolectric.buildActivity(RegisteringServiceActivity.class).setup().get();
		home.findViewById(R.id.select_hospital).performClick();
		SelectHospital hospitals = next(home, SelectHospital.class);
		ListView list = rows(hospitals, R.id.pr_hospital_list);
		// The first page holds 20 hospitals, and pull-up adds a second page of two, for 22 rows in
		// all.
		assertEquals(20, list.getAdapter().getCount());
		pullUp(hospitals, R.id.pr_hospital_list);
		waitFor(() -> list.getAdapter().getCount() == 22);
		tap(list, 21);
		SelectKeShi cats = next(hospitals, SelectKeShi.class);
		// Choosing a hospital stores its id as uid, and the home screen shows its name.
		assertEquals("s10", pref("uid", ""));
		waitFor(() -> "深圳第10医院".equals(text(home, R.id.tv_hospital)));

		cats.findViewById(R.id.header_more).performClick();
		// header_more on the department screen opens the hospital's details.
		HospitalDetails details = next(cats, HospitalDetails.class);
		waitFor(() -> "深圳第10医院".equals(text(details, R.id.tv_details_hospital_name)));
		assertEquals("级别：二级甲等", text(details, R.id.tv_details_hospital_level));
	}

	@Test
	public void aFullDayIsNotOpenedAndTimesAskForLoginFirst() throws Exception {
		SharedPreferencesUtils.setParam(app(), "docid", "d1");
		DoctorInformation doctor = Robolectric.buildActivity(DoctorInformation.class,
				new Intent(app(), DoctorInformation.class).putExtra("doctor_id", "d1")).setup().get();
		waitFor(() -> "主任医师".equals(text(doctor, R.id.tv_doctor_leve)));
		ListView days = rows(doctor, R.id.pr_doctor_yuyue);
		// Two days are listed; index 1 is a full day, and tapping it must start nothing.
		assertEquals(2, days.getAdapter().getCount());
		tap(days, 1);
		// The free day is tapped while the full one is the last row drawn.
		days.performItemClick(null, 0, 0);
		// next() takes one started intent, and the null check that follows shows no second intent
		// was queued, so the tap on the full day started nothing.
		SelectTime time = next(doctor, SelectTime.class);
		assertEquals(null, shadowOf(doctor).getNextStartedActivity());
		LinearLayout slots = (LinearLayout) time.findViewById(R.id.ll_am_time);
		waitFor(() -> slots.getChildCount() == 3);
		slots.getChildAt(2).performClick();
		// Without a login, a time slot opens UserLogin rather than the next step.
		next(time, UserLogin.class);
		// Before that, it stores select_time_flag 1 and the slot's id as detlid.
		assertEquals("1", pref("select_time_flag", 0));
		assertEquals("s1-pm0", pref("detlid", ""));

		doctor.findViewById(R.id.rb_doctor_description).performClick();
		// The looper is idled so the description tab is shown before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("冠心病、高血压", text(doctor, R.id.tv_shanchang));
	}

	@Test
	public void certificationChecksItsFormAndBindsAMissingMobile() throws Exception {
		loginAs("nomobile");
		Certification cert = Robolectric.buildActivity(Certification.class).setup().get();
		cert.findViewById(R.id.bt_submit).performClick();
		// The checks run in a fixed order, one toast per submit: name first, then sex, then phone
		// and code.
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		cert.findViewById(R.id.ll_idcard_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_passport).performClick();
		// With passport chosen, the non-numeric card number passes, so the next error is about
		// sex.
		assertEquals("护照", text(cert, R.id.tv_set_idcard));
		((EditText) cert.findViewById(R.id.et_guahao_name)).setText("张三");
		((EditText) cert.findViewById(R.id.et_guahao_cardId)).setText("E12345678");
		cert.findViewById(R.id.bt_submit).performClick();
		assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());
		cert.findViewById(R.id.ll_certification_item_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_men).performClick();
		((EditText) cert.findViewById(R.id.et_phone_num)).setText("13900001111");
		cert.findViewById(R.id.bt_submit).performClick();
		assertEquals("验证码和手机号不能为空", ShadowToast.getTextOfLatestToast());

		// The mobile is bound through the account endpoints before the patient is added.
		cert.findViewById(R.id.bt_yzm).performClick();
		// Waiting for the verifycode request ensures the code step ran before the submit.
		waitFor(() -> server.log.stream().anyMatch(r -> r.path.equals("v1/user/verifycode")));
		((EditText) cert.findViewById(R.id.et_guahao_yzm)).setText("123456");
		cert.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> server.log.stream().anyMatch(r -> r.path.equals("v1/user/bindmobile")));
		ApiServer.Req bind = server.log.stream().filter(r -> r.path.equals("v1/user/bindmobile")).findFirst().get();
		// bindmobile carries the typed phone and the typed code.
		assertEquals("13900001111", bind.get("mobile"));
		assertEquals("123456", bind.get("verify_code"));
	}

	@Test
	public void addedPatientBecomesTheDefaultOfTheConfirmScreen() throws Exception {
		loginAs("family");
		// The controller is kept so the screen can be paused and resumed once the patient is
		// added.
		ActivityController<ConfirmReservation> controller = Robolectric.buildActivity(ConfirmReservation.class).setup();
		ConfirmReservation confirm = controller.get();
		confirm.findViewById(R.id.ll_treating_person).performClick();
		// The treating-person dialog offers adding a new patient.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_ill_person).performClick();
		AddIllPerson add = next(confirm, AddIllPerson.class);
		((EditText) add.findViewById(R.id.et_addperson_name)).setText("李四");
		((EditText) add.findViewById(R.id.et_addperson_cardId)).setText("440101200001011234");
		add.findViewById(R.id.ll_ill_person_item_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_men).performClick();
		add.findViewById(R.id.bt_submit).performClick();
		// Age is checked after name, card and sex, which are already filled here.
		assertEquals("年龄不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.ll_age_item_sex).performClick();
		// Picking tv_delete in the age dialog leaves age 1 in the request checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		((CheckBox) add.findViewById(R.id.cb_fix)).setChecked(true);
		add.findViewById(R.id.bt_submit).performClick();
		waitFor(add::isFinishing);
		ApiServer.Req req = server.log.stream().filter(r -> r.path.equals("v1/patient/add")).findFirst().get();
		// Men maps to sex 1, and a checked cb_fix maps to is_fix 2.
		assertEquals("1", req.get("sex"));
		assertEquals("1", req.get("age"));
		assertEquals("2", req.get("is_fix"));

		// Resuming reloads the confirm screen, and the new patient becomes its treating person.
		controller.pause().resume();
		waitFor(() -> "李四".equals(text(confirm, R.id.tv_ill_person)));
	}

	@Test
	public void orderWithoutPatientIsRefusedAndSuccessShowsShortNumbersAsTheyAre() throws Exception {
		loginAs("alone");
		// The doctor, schedule and detl ids are preset as preferences, the way earlier screens
		// store them.
		SharedPreferencesUtils.setParam(app(), "docid", "d1");
		SharedPreferencesUtils.setParam(app(), "sch_id", "s1");
		SharedPreferencesUtils.setParam(app(), "detlid", "s1-am0");
		ConfirmReservation confirm = Robolectric.buildActivity(ConfirmReservation.class).setup().get();
		confirm.findViewById(R.id.bt_submit).performClick();
		// This account has no patient, so the order is refused with 预约下单失败 and no success screen
		// starts.
		waitFor(() -> "预约下单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(confirm).getNextStartedActivity());

		SharedPreferencesUtils.setParam(app(), "phone", "12345");
		SharedPreferencesUtils.setParam(app(), "card", "A123");
		ReservationSuccess success = Robolectric.buildActivity(ReservationSuccess.class).setup().get();
		// Values too short to mask are shown unchanged, unlike the 11-digit phone and the
		// 18-character card in the full flow.
		assertEquals("12345", text(success, R.id.tv_success_phone));
		assertEquals("A123", text(success, R.id.tv_success_card));
		success.findViewById(R.id.header_return_btn_img).performClick();
		// The return button starts RegisteringServiceActivity; its intent is found on the
		// application's shadow, not the activity's.
		Intent back = shadowOf(app()).getNextStartedActivity();
		assertEquals(RegisteringServiceActivity.class.getName(), back.getComponent().getClassName());
	}
}
