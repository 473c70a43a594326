package com.ixvalio.antecipadosdk.Activity.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixvalio.antecipadosdk.AntecipadoAccount;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Fragments.FragmentCampaign;
import com.ixvalio.antecipadosdk.Fragments.FragmentMoreInfo;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANColor;

/**
 * Adapter para as tabs nas telas de campanha e editar dados (mais informações)
 */
public class TabsAdapter extends FragmentPagerAdapter {

    private final AntecipadoConfig config = AntecipadoConfig.getInstance();
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final int[] icons = new int[]{R.drawable.icon_house, R.drawable.icon_username_svg};
    private final int heightIcon;
    private int page;

    /**
     * Construtor da classe
     *
     * @param fragmentManager FragmentManager da {@link android.support.v4.view.ViewPager}
     * @param context         Context
     */
    public TabsAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.mFragmentManager = fragmentManager;
        mContext = context;
        double scale = mContext.getResources().getDisplayMetrics().density;
        // Converts 24 dp to pixels, rounding to the nearest value: density 2.0 gives 48 and
        // density 1.5 gives 36.
        heightIcon = (int) (24 * scale + 0.5f);
    }

    /**
     * Instancia um fragment de acordo com o index passado
     *
     * @param position Posição da tab
     * @return Um fragment especificado pela posição
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new FragmentCampaign();
                break;
            case 1:
                fragment = new FragmentMoreInfo();
                break;
        }
        Bundle args = new Bundle();
        // findFragmentByPosition relies on this "position" argument to find fragments later.
        args.putInt("position", position);
        if (fragment != null) {
            fragment.setArguments(args);
        }
        // Holds the last position whose fragment was created here. This may differ from the page
        // currently visible.
        page = position;
        return fragment;
    }

    /**
     * Retorna a quantidade de fragments contidos no ViewPager
     *
     * @return quantidade de fragments
     */
    @Override
    public int getCount() {
        // Se nao estiver logado ou sem permissao de edicao nao exibe a tab de mais informações
        if (AntecipadoAccount.isLogged() && config.isAllowEditPerson()) {
            // The second tab exists only when logged in and editing is allowed. Otherwise only the
            // campaign tab is shown.
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Retorna o título da tab
     *
     * @param position posição da tab
     * @return título da tab
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // icons is indexed by position, so it needs an entry for every position getCount can
        // return.
        Drawable d = ANColor.changeColorIconRes(mContext, icons[position], R.color.menu_tab_icon);
        d.setBounds(0, 0, heightIcon, heightIcon);
        ImageSpan span = new ImageSpan(d);
        // The title is a single space covered by the image span, so the tab shows only the icon.
        SpannableString sb = new SpannableString(" ");
        sb.setSpan(span, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Procura o fragment conforme a posição
     *
     * @param position Posição do fragment
     * @return Fragment encontrado
     */
    public Fragment findFragmentByPosition(int position) {
        Fragment fragment = null;
        for (Fragment frg : mFragmentManager.getFragments()) {
            if (frg != null && frg.getArguments() != null && frg.getArguments().getInt("position", -1) == position) {
                fragment = frg;
                break;
            }
        }
        // Stays null when no fragment carries the given position.
        return fragment;
    }

    /**
     * Retorna o index da página atual
     *
     * @return index da página atual
     */
    public int getPage() {
        return this.page;
    }
}
