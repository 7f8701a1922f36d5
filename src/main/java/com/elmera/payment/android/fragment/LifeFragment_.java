package com.elmera.payment.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmera.payment.android.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LifeFragment_ extends LifeFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_life, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        gift = (LinearLayout) hasViews.findViewById(R.id.gift);
        sst = (LinearLayout) hasViews.findViewById(R.id.sst);
        telephoneRecharge = (LinearLayout) hasViews.findViewById(R.id.telephoneRecharge);
        fullWallet = (LinearLayout) hasViews.findViewById(R.id.fullWallet);
        redPacket = (LinearLayout) hasViews.findViewById(R.id.redPacket);
        tvTitle = (TextView) hasViews.findViewById(R.id.tvTitle);
        groupBuy = (LinearLayout) hasViews.findViewById(R.id.groupBuy);
        if (telephoneRecharge != null) {
            telephoneRecharge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LifeFragment_.this.telephoneRecharge();
                }
            });
        }
        if (redPacket != null) {
            redPacket.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LifeFragment_.this.redPacket();
                }
            });
        }
        if (gift != null) {
            gift.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LifeFragment_.this.gift();
                }
            });
        }
        if (fullWallet != null) {
            fullWallet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LifeFragment_.this.fullWallet();
                }
            });
        }
        if (groupBuy != null) {
            groupBuy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LifeFragment_.this.groupBuy();
                }
            });
        }
        if (sst != null) {
            sst.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LifeFragment_.this.sst();
                }
            });
        }
        initView();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_ , LifeFragment> {


        @Override
        public LifeFragment build() {
            LifeFragment_ fragment_ = new LifeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
