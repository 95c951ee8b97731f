package i.a;

import i.a.k.f_2;
import i.a.l.h_2;
import i.a.l.i_2;

/**
 * Handlers j, h and i do nothing; subclasses override the ones they need.
 */
public abstract class c_2 implements e_2 {

    @Override
    public void j(b_2 conn, f_2 message ) {}

    @Override
    public void h(b_2 conn, i.a.l.a reason, h_2 d) {}

    @Override
    public void i(b_2 conn, i.a.l.a reason) {}

    @Override
    public void k(b_2 conn, f_2 message) {
        // The message must be an i.a.k.h_2, otherwise the cast throws ClassCastException.
        conn.c( new i.a.k.i_2( (i.a.k.h_2) message) );
    }

    @Override
    public i_2 f(b_2 conn, i.a.g.a draft, i.a.l.a request)  {
        return new i.a.l.e_2();
    }

}
