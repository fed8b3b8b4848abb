/*
 * Shows a hero's skills. The lazy view inflates the skill layout, takes the Hero_Bean from the
 * arguments and hands its skills to a SingleHeroAdapter bound to the list.
 */
package com.evnotro.wzry.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.shizhefei.fragment.LazyFragment;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.R;
import com.evnotro.wzry.adapter.SingleHeroAdapter;

/**
 * 英雄技能: the skills of the "HeroBean" argument.
 */
public class SkillsFragment extends LazyFragment {

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.skillfragment);
		// The caller must put a Hero_Bean under "HeroBean". Without it heroBean is null, and the
		// setData call below throws a NullPointerException.
		Hero_Bean heroBean = (Hero_Bean) getArguments().getSerializable("HeroBean");
		SingleHeroAdapter adapter = new SingleHeroAdapter(getActivity());
		((ListView) findViewById(R.id.lv_skill)).setAdapter(adapter);
		adapter.setData(heroBean.getSkill());
	}
}
