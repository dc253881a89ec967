package network.api;

import com.jalralin.baseutils.network.retrofit.ApiCall;

import java.io.File;

import lk.f_2;
import lk.w_2;
import lk.y_2;

public interface DownloadService {
    @f_2
    @w_2
    ApiCall<File> downloadFile(@y_2 String url);
}
