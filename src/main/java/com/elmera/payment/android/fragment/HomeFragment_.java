package com.elmera.payment.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmera.payment.android.R;
import com.elmera.payment.android.widget.CircleImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views and listeners into HomeFragment's fields. It is the class that has to
 * be instantiated.
 */
public final class HomeFragment_ extends HomeFragment implements HasViews, OnViewChangedListener {


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener registers with whichever notifier is current. This one is
        // swapped in around init_ and the previous one restored so the registration lands here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why every bound field
        // is null-checked below.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here, so the layout is inflated. It is not attached to
        // the container because the fragment manager does that.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference keeps the destroyed view hierarchy from being held by the
        // fragment.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the fields, sets the listeners and then calls
        // initData.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if its id is absent from the layout. Only the listener setup below
        // guards against that.
        txPhoneNum = ((TextView) hasViews.findViewById(R.id.txPhoneNum));
        relTransfer = ((RelativeLayout) hasViews.findViewById(R.id.relTransfer));
        tvMessageTag = ((TextView) hasViews.findViewById(R.id.tvMessageTag));
        txBusiness = ((TextView) hasViews.findViewById(R.id.txBusiness));
        btMore = ((Button) hasViews.findViewById(R.id.btMore));
        txDate = ((TextView) hasViews.findViewById(R.id.txDate));
        btQrCode = ((Button) hasViews.findViewById(R.id.btQrCode));
        relMessage = ((RelativeLayout) hasViews.findViewById(R.id.relMessage));
        txAmount = ((TextView) hasViews.findViewById(R.id.txAmount));
        linFastPay = ((LinearLayout) hasViews.findViewById(R.id.linFastPay));
        ivHeadPhoto = ((CircleImageView) hasViews.findViewById(R.id.ivHeadPhoto));
        linTrade = ((RelativeLayout) hasViews.findViewById(R.id.linTrade));
        tvFavorableTag = ((TextView) hasViews.findViewById(R.id.tvFavorableTag));
        ivFastPay = ((ImageView) hasViews.findViewById(R.id.ivFastPay));
        txStatus = ((TextView) hasViews.findViewById(R.id.txStatus));
        relFavorable = ((RelativeLayout) hasViews.findViewById(R.id.relFavorable));
        txUserName = ((TextView) hasViews.findViewById(R.id.txUserName));
        btRichScan = ((Button) hasViews.findViewById(R.id.btRichScan));
        relRecharge = ((RelativeLayout) hasViews.findViewById(R.id.relRecharge));
        linUserInfo = ((LinearLayout) hasViews.findViewById(R.id.linUserInfo));
        if (ivFastPay!= null) {
            ivFastPay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.ivFastPay();
                }
            });
        }
        if (relRecharge!= null) {
            relRecharge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.relRecharge();
                }
            });
        }
        if (btRichScan!= null) {
            btRichScan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.btRichScan();
                }
            });
        }
        if (relFavorable!= null) {
            relFavorable.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.relFavorable();
                }
            });
        }
        if (ivHeadPhoto!= null) {
            ivHeadPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.ivHeadPhoto();
                }
            });
        }
        if (btMore!= null) {
            btMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.btMore();
                }
            });
        }
        if (relMessage!= null) {
            relMessage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.relMessage();
                }
            });
        }
        if (linTrade!= null) {
            linTrade.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.linTrade();
                }
            });
        }
        if (linUserInfo!= null) {
            linUserInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.linUserInfo();
                }
            });
        }
        if (relTransfer!= null) {
            relTransfer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.relTransfer();
                }
            });
        }
        if (btQrCode!= null) {
            btQrCode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomeFragment_.this.btQrCode();
                }
            });
        }
        if (linFastPay!= null) {
            linFastPay.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    HomeFragment_.this.linFastPay();
                    // Returning true consumes every touch event on the panel, so the panel is
                    // hidden on the first event.
                    return true;
                }
            }
            );
        }
        // Called last so initData sees bound views. It runs on every view creation, which gives
        // each new view a fresh callback.
        initData();
    }

    /**
     * Builder for passing arguments. build() always returns the HomeFragment_ subclass.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, HomeFragment>
    {


        @Override
        public HomeFragment build() {
            HomeFragment_ fragment_ = new HomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
