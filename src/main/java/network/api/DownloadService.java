package network.api;

import com.jalralin.baseutils.network.retrofit.Call;

import java.io.File;

import lk.f_2;
import lk.w_2;
import lk.y_2;

public interface DownloadService {
    @f_2
    @w_2
    Call<File> downloadFile(@y_2 String url);
}
