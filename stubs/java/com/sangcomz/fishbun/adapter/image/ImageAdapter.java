// Stand-in for FishBun's ImageAdapter (com.sangcomz.fishbun): the image loader handed to the
// picker. This stand-in's picker uses the system image picker, so nothing is loaded through it.
package com.sangcomz.fishbun.adapter.image;

public interface ImageAdapter {
}
