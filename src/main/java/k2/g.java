package k2;

import kotlin.Metadata;

@Metadata(
        bv = {1, 0, 3},
        d1 = {"\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\bf\u0018\u00002\u00020\u0001:\u0001\u0002\u00a8\u0006\u0003"},
        d2 = {"Lk2/g;", "Lk2/a;", "a", "kotlin-stdlib"},
        k = 1,
        mv = {1, 5, 1}
)
public interface g extends k2.a {
    @Metadata(
        bv = {1, 0, 3},
        d1 = {"\0\b\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001\u00a8\u0006\u0002"},
        d2 = {"k2/g$a", "Lk2/a;", "kotlin-stdlib"},
        k = 1,
        mv = {1, 5, 1}
)
    interface a extends k2.a {
    }
}
