// Stand-in for the HiAI vision SDK's base of OCR result cards (vendor code).
package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

public abstract class Card {
    public abstract void setCard(Card src);

    public abstract Bundle toBundle();
}
