package kotlin.a0

interface b<T> : f_2<T> {

    fun a(n: Int): f_2<T>
}
