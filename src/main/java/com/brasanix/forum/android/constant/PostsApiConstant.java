package com.brasanix.forum.android.constant;

/**
 * JSON names of the posts answers; the parsers write the snake_case keys as literals.
 */
public interface PostsApiConstant {

}
