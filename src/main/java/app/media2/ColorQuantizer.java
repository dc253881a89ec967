/*
 * Trains 256 neurons on triples sampled from pixelBytes and turns them into a palette; each neuron
 * holds three colour channels plus an index slot. quantize runs the steps in the order they need.
 * learn moves neurons toward samples in 4-bit fixed point, and unbiasNetwork drops the fixed point
 * and records each neuron's position. buildNetIndex then sorts neurons by the middle channel and
 * builds a lookup table, and colorMap emits the palette in the recorded order. inxSearch walks the
 * sorted network from netIndex, so it needs buildNetIndex to have run first. Channel bytes are
 * used in the order they appear in each triple, named b, g, r.
 */
package app.media2;

// Neural-network colour quantizer that builds a 256-entry palette from RGB bytes.
public class ColorQuantizer {
    private static final int NET_SIZE = 256;
    private static final int MAX_NET_POS = NET_SIZE - 1;
    private static final int NET_BIAS_SHIFT = 4;
    private static final int INIT_BIAS_SHIFT = 16;
    private static final int NUM_CYCLES = 100;
    private static final int INIT_FREQ = 256;
    private static final int BETA_SHIFT = 10;
    private static final int BETA = 64;
    private static final int GAMMA_SHIFT = 10;
    private static final int BETA_GAMMA = 65536;
    private static final int RAD_COUNT = 32;
    private static final int RAD_BIAS_SHIFT = 6;
    private static final int RAD_BIAS = 256;
    private static final int INIT_RADIUS = 2048;
    private static final int RAD_DEC_FACTOR = 30;
    private static final int INIT_ALPHA = 1024;
    private static final int ALPHA_RAD_BIAS = 262144;

    protected int alphaFactor;
    /**
     * Maps a middle-channel value 0..255 to the sorted network position where inxSearch starts;
     * filled by buildNetIndex.
     */
    protected int[] netIndex = new int[NET_SIZE];
    /**
     * Per-neuron penalty that contest subtracts, after a 12-bit shift, from the distance when
     * choosing the winner to move.
     */
    protected int[] bias = new int[NET_SIZE];
    /**
     * Per-neuron win count that contest decays every call and raises for the nearest neuron.
     */
    protected int[] freq = new int[NET_SIZE];
    /**
     * radPower[m] is the step weight for a neuron m places from the winner, scaled so
     * ALPHA_RAD_BIAS means a full move; learn rebuilds it whenever alpha or radius shrinks.
     */
    protected int[] radPower = new int[RAD_COUNT];
    protected int[][] network;
    protected int sampleFactor;
    protected byte[] pixelBytes;
    protected int pixelLength;

    public ColorQuantizer(byte[] pixels, int length, int sampleFactor) {
        this.pixelBytes = pixels;
        this.pixelLength = length;
        this.sampleFactor = sampleFactor;
        network = new int[NET_SIZE][];
        for (int i = 0; i < NET_SIZE; i++) {
            network[i] = new int[4];
            int[] neuron = network[i];
            // Spreads the start colours over a grey ramp: val is i*16, which is byte value i in
            // the 4-bit fixed point used while training, so neuron 255 starts at 4080.
            int val = (i << (NET_BIAS_SHIFT + 8)) / NET_SIZE;
            neuron[2] = val;
            neuron[1] = val;
            neuron[0] = val;
            freq[i] = INIT_FREQ;
            bias[i] = 0;
        }
    }

    /**
     * Pulls the neurons within radius-1 places on each side of i toward the sample, stepping one
     * place outward per side per pass with weight radPower[m], so the fraction moved falls with
     * distance. Clamping lo and hi keeps the walk inside 0..NET_SIZE-1. With alpha 1024 and rad
     * 32, radPower[1] is 261120, which moves the adjacent neurons about 99.6% of the way.
     */
    protected void alterNeighbours(int radius, int i, int b, int g, int r) {
        int lo = i - radius;
        if (lo < -1)
            lo = -1;
        int hi = i + radius;
        if (hi > NET_SIZE)
            hi = NET_SIZE;
        int j = i + 1;
        int k = i - 1;
        int m = 1;
        while (j < hi || k > lo) {
            int alpha = radPower[m++];
            if (j < hi) {
                int[] p = network[j++];
                try {
                    p[0] -= alpha * (p[0] - b) / ALPHA_RAD_BIAS;
                    p[1] -= alpha * (p[1] - g) / ALPHA_RAD_BIAS;
                    p[2] -= alpha * (p[2] - r) / ALPHA_RAD_BIAS;
                } catch (Exception ignore) {
                }
            }
            if (k > lo) {
                int[] p = network[k--];
                try {
                    p[0] -= alpha * (p[0] - b) / ALPHA_RAD_BIAS;
                    p[1] -= alpha * (p[1] - g) / ALPHA_RAD_BIAS;
                    p[2] -= alpha * (p[2] - r) / ALPHA_RAD_BIAS;
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Moves the winner by alpha/1024 of the gap in each channel; at the starting alpha of 1024 the
     * neuron lands exactly on the sample.
     */
    protected void alterSingle(int alpha, int i, int b, int g, int r) {
        int[] n = network[i];
        n[0] -= (alpha * (n[0] - b)) / INIT_ALPHA;
        n[1] -= (alpha * (n[1] - g)) / INIT_ALPHA;
        n[2] -= (alpha * (n[2] - r)) / INIT_ALPHA;
    }

    public byte[] colorMap() {
        byte[] map = new byte[3 * NET_SIZE];
        int[] index = new int[NET_SIZE];
        // Inverts the sort: index[k] is the current position of the neuron that sat at position k
        // before buildNetIndex, so palette entry k matches the value inxSearch returns.
        for (int i = 0; i < NET_SIZE; i++)
            index[network[i][3]] = i;
        for (int i = 0, k = 0; i < NET_SIZE; i++) {
            int j = index[i];
            // Relies on unbiasNetwork having shifted the channels back to 0..255; the byte cast
            // keeps the low 8 bits.
            map[k++] = (byte) (network[j][0]);
            map[k++] = (byte) (network[j][1]);
            map[k++] = (byte) (network[j][2]);
        }
        return map;
    }

    protected int contest(int b, int g, int r) {
        // Starts at Integer.MAX_VALUE, so the first neuron always becomes the best so far.
        int bestd = ~(1 << 31);
        int bestbiasd = bestd;
        int bestpos = -1;
        int bestbiaspos = bestpos;
        for (int i = 0; i < NET_SIZE; i++) {
            int[] n = network[i];
            int dist = n[0] - b;
            if (dist < 0) dist = -dist;
            int a = n[1] - g;
            if (a < 0) a = -a;
            dist += a;
            a = n[2] - r;
            if (a < 0) a = -a;
            dist += a;
            if (dist < bestd) {
                bestd = dist;
                bestpos = i;
            }
            // bias is shifted down 12 bits to the channel scale; a winner's bias of -65536 adds 16
            // to its biased distance, making it less likely to be chosen again.
            int biasDist = dist - (bias[i] >> (INIT_BIAS_SHIFT - NET_BIAS_SHIFT));
            if (biasDist < bestbiasd) {
                bestbiasd = biasDist;
                bestbiaspos = i;
            }
            // Each neuron's freq decays by 1/1024, and that amount, shifted up 10 bits, is handed
            // back to its bias; while freq is still 256 the shift yields zero and nothing changes.
            int betaFreq = (freq[i] >> BETA_SHIFT);
            freq[i] -= betaFreq;
            bias[i] += betaFreq << GAMMA_SHIFT;
        }
        // The reward goes to the plain nearest neuron, while the returned index is the biased
        // winner that learn moves.
        freq[bestpos] += BETA;
        bias[bestpos] -= BETA_GAMMA;
        return bestbiaspos;
    }

    /**
     * Selection-sorts neurons by the middle channel, swapping all four slots so the index recorded
     * by unbiasNetwork stays with its colour. Each time the sorted value changes, the finished
     * run's value gets the run's midpoint, and values skipped between runs get the new run's
     * start. Example: if positions 0..2 hold 0 and position 3 holds 5, then netIndex[0] is 1 and
     * netIndex[1..4] are 3.
     */
    public void buildNetIndex() {
        int previouscol = 0;
        int startpos = 0;
        for (int i = 0; i < NET_SIZE; i++) {
            int[] p = network[i];
            int smallpos = i;
            int smallval = p[1];
            for (int j = i + 1; j < NET_SIZE; j++) {
                int[] q = network[j];
                if (q[1] < smallval) {
                    smallpos = j;
                    smallval = q[1];
                }
            }
            int[] q = network[smallpos];
            if (i != smallpos) {
                int j = q[0];
                q[0] = p[0];
                p[0] = j;
                j = q[1];
                q[1] = p[1];
                p[1] = j;
                j = q[2];
                q[2] = p[2];
                p[2] = j;
                j = q[3];
                q[3] = p[3];
                p[3] = j;
            }
            if (smallval != previouscol) {
                netIndex[previouscol] = (startpos + i) >> 1;
                for (int j = previouscol + 1; j < smallval; j++)
                    netIndex[j] = i;
                previouscol = smallval;
                startpos = i;
            }
        }
        // Closes the last run and points every higher value at the final position.
        netIndex[previouscol] = (startpos + MAX_NET_POS) >> 1;
        for (int j = previouscol + 1; j < 256; j++)
            netIndex[j] = MAX_NET_POS;
    }

    public void learn() {
        // Inputs shorter than MIN_PICTURE_BYTES are trained on every pixel.
        if (pixelLength < MIN_PICTURE_BYTES)
            sampleFactor = 1;
        // Larger sample factors slow the decay of alpha: factor 10 gives 33, so each decay step
        // removes alpha/33.
        alphaFactor = 30 + (sampleFactor - 1) / 3;
        byte[] p = pixelBytes;
        int lengthCount = pixelLength;
        // Example: 300000 bytes at factor 10 give 10000 samples and delta 100, so alpha and radius
        // shrink after every 100 samples, about NUM_CYCLES times in all.
        int samplePixels = lengthCount / (3 * sampleFactor);
        int delta = samplePixels / NUM_CYCLES;
        int alpha = INIT_ALPHA;
        int radius = INIT_RADIUS;
        // The starting radius 2048 gives rad 32; once rad falls to 1 or below, neighbours are no
        // longer updated.
        int rad = radius >> RAD_BIAS_SHIFT;
        if (rad <= 1)
            rad = 0;
        for (int i = 0; i < rad; i++)
            radPower[i] = alpha * (((rad * rad - i * i) * RAD_BIAS) / (rad * rad));
        int step;
        // The stride is three bytes times the first prime constant that does not divide
        // pixelLength; short inputs step one pixel at a time.
        if (pixelLength < MIN_PICTURE_BYTES)
            step = 3;
        else if (pixelLength % PRIME_1 != 0)
            step = 3 * PRIME_1;
        else if (pixelLength % PRIME_2 != 0)
            step = 3 * PRIME_2;
        else if (pixelLength % PRIME_3 != 0)
            step = 3 * PRIME_3;
        else
            step = 3 * PRIME_4;
        int pix = 0;
        int i = 0;
        while (i < samplePixels) {
            // Bytes are masked to 0..255 and shifted into the network's 4-bit fixed point.
            int b = (p[pix + 0] & 0xFF) << NET_BIAS_SHIFT;
            int g = (p[pix + 1] & 0xFF) << NET_BIAS_SHIFT;
            int r = (p[pix + 2] & 0xFF) << NET_BIAS_SHIFT;
            int j = contest(b, g, r);
            alterSingle(alpha, j, b, g, r);
            if (rad != 0)
                alterNeighbours(rad, j, b, g, r);
            pix += step;
            // Wraps by subtracting the length, so the read carries its overshoot past the end into
            // the start.
            if (pix >= lengthCount)
                pix -= pixelLength;
            ++i;
            // Fewer than NUM_CYCLES samples would give delta 0; forcing 1 decays after every
            // sample and avoids a modulo by zero.
            if (delta == 0)
                delta = 1;
            if (i % delta == 0) {
                alpha -= alpha / alphaFactor;
                // Example: radius 2048 loses 68 to become 1980, giving rad 30.
                radius -= radius / RAD_DEC_FACTOR;
                rad = radius >> RAD_BIAS_SHIFT;
                if (rad <= 1)
                    rad = 0;
                for (j = 0; j < rad; j++)
                    radPower[j] = alpha * (((rad * rad - j * j) * RAD_BIAS) / (rad * rad));
            }
        }
    }

    /**
     * Returns the palette index in slot 3 of the nearest neuron by summed absolute channel
     * difference. Neurons are sorted by the middle channel, so that difference alone is a lower
     * bound: once it reaches bestd, the search stops in that direction. Channels are expected in
     * 0..255 because g indexes netIndex. The start value 1000 exceeds the largest possible
     * distance of 765, so a neuron is always found.
     */
    public int inxSearch(int b, int g, int r) {
        int bestd = 1000;
        int best = -1;
        int i = netIndex[g];
        int j = i - 1;
        while (i < NET_SIZE || j >= 0) {
            if (i < NET_SIZE) {
                int[] p = network[i];
                int dist = p[1] - g;
                if (dist >= bestd)
                    i = NET_SIZE;
                else {
                    ++i;
                    if (dist < 0) dist = -dist;
                    int a = p[0] - b;
                    if (a < 0) a = -a;
                    dist += a;
                    // The third channel is added only while the partial sum can still win.
                    if (dist < bestd) {
                        a = p[2] - r;
                        if (a < 0) a = -a;
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                int[] p = network[j];
                int dist = g - p[1];
                if (dist >= bestd)
                    j = -1;
                else {
                    --j;
                    if (dist < 0) dist = -dist;
                    int a = p[0] - b;
                    if (a < 0) a = -a;
                    dist += a;
                    if (dist < bestd) {
                        a = p[2] - r;
                        if (a < 0) a = -a;
                        dist += a;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Stride candidates for learn; MIN_PICTURE_BYTES works out to 1509.
     */
    static final int PRIME_1 = 499;
    static final int PRIME_2 = 491;
    static final int PRIME_3 = 487;
    static final int PRIME_4 = 503;
    static final int MIN_PICTURE_BYTES = (3 * PRIME_4);

    public byte[] quantize() {
        learn();
        unbiasNetwork();
        buildNetIndex();
        // Returns 768 bytes, three per palette entry.
        return colorMap();
    }

    public void unbiasNetwork() {
        int NETBIASSHIFT = 4;
        for (int i = 0; i < NET_SIZE; i++) {
            // Drops the 4-bit fixed point back to 0..255 and records each neuron's position in
            // slot 3 before buildNetIndex reorders them.
            network[i][0] >>= NETBIASSHIFT;
            network[i][1] >>= NETBIASSHIFT;
            network[i][2] >>= NETBIASSHIFT;
            network[i][3] = i;
        }
    }

}
