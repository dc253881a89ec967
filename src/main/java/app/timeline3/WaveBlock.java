package app.timeline3;

// 파형 샘플 구간: 한 줄에 묶는 샘플 수와 줄 사이 간격.
class WaveBlock {
	int start;
	int end;
	int lineCount;
	int sampleCount;
	float samplesPerLine;
	float offset;
	float step;
}
