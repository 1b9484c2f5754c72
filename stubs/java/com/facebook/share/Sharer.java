/* Stand-in for the Facebook SDK's Sharer, here only the holder of its nested Result class. */
package com.facebook.share;

public interface Sharer {

    class Result {

        public final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
