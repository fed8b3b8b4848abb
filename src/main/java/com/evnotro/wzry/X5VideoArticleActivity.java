package com.evnotro.wzry;

/**
 * Video article: the article screen with its own layout, favourited as type "v".
 */
public class X5VideoArticleActivity extends ArticleActivity {
	{
		layoutId = R.layout.activity_video_article;
		favType = "v";
	}
}
