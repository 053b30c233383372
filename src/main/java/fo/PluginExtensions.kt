package fo

import lh.a_2
import lh.e_2
import lh.j_2
import nm.n_2

fun e_2.a_2.installNetworkPlugin(): e_2.a_2 = a(object : a_2() {
    override fun e(builder: j_2.a_2) {
        // The NoUnderlineStyle factory is set only when b returns non-null for n_2.
        builder.b(n_2::class.java)?.run {
            builder.a(n_2::class.java) { _, _ -> NoUnderlineStyle() }
        }
    }
})
