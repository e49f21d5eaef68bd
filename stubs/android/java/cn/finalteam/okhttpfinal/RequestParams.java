/* Stand-in for OkHttpFinal, which no registry serves: the form fields of one request; a file makes it multipart. */
package cn.finalteam.okhttpfinal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {
    private final List<String[]> fields = new ArrayList<>();
    private final List<Object[]> files = new ArrayList<>();

    public RequestParams(HttpCycleContext cycleContext) {
    }

    public void addFormDataPart(String key, String value) {
        fields.add(new String[] {key, value == null ? "" : value});
    }

    public void addFormDataPart(String key, File file) {
        files.add(new Object[] {key, file});
    }

    RequestBody toBody() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] f : fields) {
                form.add(f[0], f[1]);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] f : fields) {
            multipart.addFormDataPart(f[0], f[1]);
        }
        for (Object[] f : files) {
            File file = (File) f[1];
            multipart.addFormDataPart((String) f[0], file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return multipart.build();
    }
}
