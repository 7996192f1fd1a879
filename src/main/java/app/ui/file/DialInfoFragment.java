/*
 * Hosts a three-page pager for all activity, rings and motion, with a radio tab and an underline
 * per page, and keeps the highlighted tab in step with the page shown, mirrored for right-to-left
 * layouts. The page fragments are its children and register through the three setters, one slot
 * each. The delete-all button asks for confirmation, empties the local tb_call_log table and then
 * calls delete() on the listener for the current page. Tab clicks clear
 * CurrentDevice.recordLoading, which stops a page's call-log matching pass midway.
 */
package app.ui.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.config.CurrentDevice;
import app.database.BellDatabase;
import app.ui.MainPagerAdapter;

import com.taltalia.bell.utils.LayoutDirectionHelper;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

public class DialInfoFragment extends Fragment implements View.OnClickListener {
	public ViewPager viewPager;
	public RadioButton tvAllActivity;
	public RadioButton tvRings;
	public RadioButton tvMotion;
	public ImageView ivLineAllActivity;
	public ImageView ivLineRings;
	public ImageView ivLineMotion;
	public ImageView ivDelAll;
	private Activity activity;
	private AllActivityListener allActivityListener;
	private RingsListener ringsListener;
	private MotionListener motionListener;

	private void setupPageListener() {
		// Only page selection matters; scroll events are ignored.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// In right-to-left layouts the pages are shown in reverse order
				if (LayoutDirectionHelper.isRtl()) {
					// Index 0 becomes 2 and 2 becomes 0, while the middle page stays 1.
					position = 2 - position;
				}
				// Each case checks one tab, colours its text and underline as selected and resets
				// the other two.
				switch (position) {
					case 0:
						tvAllActivity.setChecked(true);
						tvAllActivity.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
						tvRings.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
						tvMotion.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
						ivLineAllActivity.setBackgroundColor(activity.getResources().getColor(R.color.fm_fragment_text_selected));
						ivLineRings.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
						ivLineMotion.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
						break;
					case 1:
						tvRings.setChecked(true);
						tvRings.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
						tvAllActivity.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
						tvMotion.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
						ivLineAllActivity.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
						ivLineRings.setBackgroundColor(activity.getResources().getColor(R.color.fm_fragment_text_selected));
						ivLineMotion.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
						break;
					case 2:
						tvMotion.setChecked(true);
						tvMotion.setTextColor(getResources().getColor(R.color.fm_fragment_text_selected));
						tvAllActivity.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
						tvRings.setTextColor(getResources().getColor(R.color.fm_fragment_text_normal));
						ivLineAllActivity.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
						ivLineRings.setBackgroundColor(activity.getResources().getColor(R.color.clr_normal));
						ivLineMotion.setBackgroundColor(activity.getResources().getColor(R.color.fm_fragment_text_selected));
						break;
				}
			}

		});
	}

	private void setupTabs() {
		tvAllActivity.setOnClickListener(this);
		tvRings.setOnClickListener(this);
		tvMotion.setOnClickListener(this);
		// The child fragment manager makes the pages children of this fragment, which is how
		// AllActivityFragment finds this host through getParentFragment.
		MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building dialogs and reading underline colours.
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Cleared before switching so a matching pass on the page being left stops; the next
		// refresh or load more sets it again.
		CurrentDevice.recordLoading = false;
		switch (view.getId()) {
			case R.id.tv_all_activity:
				// A page change fires onPageSelected, which updates the tab highlight.
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_rings:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tv_motion:
				viewPager.setCurrentItem(2);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i("onCreateView()");

		View fragmentView = inflater.inflate(R.layout.fragment_dial_info, null);
		viewPager = fragmentView.findViewById(R.id.dial_info_viewpager);
		// A limit of 2 keeps all three pages alive, so every page's listener stays registered for
		// delete-all.
		viewPager.setOffscreenPageLimit(2);

		tvAllActivity = fragmentView.findViewById(R.id.tv_all_activity);
		tvRings = fragmentView.findViewById(R.id.tv_rings);
		tvMotion = fragmentView.findViewById(R.id.tv_motion);
		ivLineAllActivity = fragmentView.findViewById(R.id.line_all_activity);
		ivLineRings = fragmentView.findViewById(R.id.line_rings);
		ivLineMotion = fragmentView.findViewById(R.id.line_motion);
		ivDelAll = fragmentView.findViewById(R.id.iv_del_all);
		ivDelAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.CL_ConfirmDelete))
					   .setPositiveButton(getString(R.string.CL_OK),
							   new AlertDialog.OnClickListener() {
								   public void onClick(DialogInterface dialog, int id) {
									   BellDatabase bellDatabase = new BellDatabase(activity);
									   // The local table is emptied first, whichever page is
									   // shown, then the current page clears its own records.
									   bellDatabase.execSql("delete from tb_call_log where 1=1");
									   bellDatabase.close();
									   // The pager's own index chooses the listener: 0 all
									   // activity, 1 rings, 2 motion.
									   int currentItem = viewPager.getCurrentItem();
									   switch (currentItem) {
										   case 0:
											   LogUtil.e("0");
											   allActivityListener.delete();
											   break;
										   case 1:
											   LogUtil.e("1");
											   ringsListener.delete();
											   break;
										   case 2:
											   LogUtil.e("2");
											   motionListener.delete();
											   break;
									   }
								   }
							   });
					   builder.setNegativeButton(getString(R.string.CL_Cancel),
							   new AlertDialog.OnClickListener() {
								   @Override
								   public void onClick(DialogInterface dialog, int which) {

								   }
							   }
					   ).create().show();
			}
		});
		setupTabs();
		setupPageListener();
		return fragmentView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Each setter keeps one listener; a later call replaces the earlier one.
	 */
	public void setAllActivityListener(AllActivityListener listener) {
		this.allActivityListener = listener;
	}

	public void setMotionListener(MotionListener listener) {
		this.motionListener = listener;
	}

	public void setRingsListener(RingsListener listener) {
		this.ringsListener = listener;
	}

	/**
	 * The three empty subinterfaces let a fragment fill a specific slot by type while delete()
	 * stays the single action.
	 */
	public interface DeleteListener {
		void delete();
	}

	public interface AllActivityListener extends DeleteListener {

	}

	public interface RingsListener extends DeleteListener {

	}

	public interface MotionListener extends DeleteListener {

	}
}
