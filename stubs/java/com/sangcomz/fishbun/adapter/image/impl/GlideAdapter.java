// Stand-in for FishBun's GlideAdapter (com.sangcomz.fishbun): the Glide image loader choice for
// the picker; a marker only, since this stand-in's picker is the system one.
package com.sangcomz.fishbun.adapter.image.impl;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

public class GlideAdapter implements ImageAdapter {
}
