#!/usr/bin/env python3
"""Finds the sources that compile together: compiles every main source with javac, leaves out
each file that has an error, and repeats until the rest compiles. With --write-pom it puts the
files left out (beside the ones left out for good) into pom.xml's compiler excludes."""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src/main/java')
ROOTS = [SRC, os.path.join(ROOT, 'stubs/java'), os.path.join(ROOT, 'target/generated-sources/r')]
FOR_GOOD = ['com/ixletor/rogers/raptv/obfuscation/StringCipher.java',
            'com/ixletor/rogers/raptv/obfuscation/ObfuscatorFactoryHolder.java']


def classpath():
    cp = os.path.join(ROOT, 'target/cp.txt')
    if not os.path.exists(cp):
        subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp,
                        '-Dmdep.includeScope=test'], cwd=ROOT, check=True)
    return open(cp).read().strip() + ':' + os.path.join(ROOT, 'target/classes')


def sources():
    out = []
    for r in ROOTS:
        for d, _, fs in os.walk(r):
            out += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    return [f for f in out if os.path.relpath(f, SRC) not in FOR_GOOD]


def main():
    cp = classpath()
    files = set(sources())
    left = set()
    out = tempfile.mkdtemp()
    while True:
        with open(os.path.join(out, 'files'), 'w') as fh:
            fh.write('\n'.join(sorted(files)))
        r = subprocess.run(['javac', '-nowarn', '-proc:none', '-Xmaxerrs', '100000', '-d', out,
                            '-cp', cp, '@' + os.path.join(out, 'files')],
                           capture_output=True, text=True)
        bad = set()
        for line in r.stderr.splitlines():
            m = re.match(r'^(/.*?\.java):\d+: error:', line)
            if m:
                bad.add(m.group(1))
        if not bad:
            break
        stubs = [b for b in bad if not b.startswith(SRC)]
        if stubs:
            sys.exit('does not compile: ' + ' '.join(stubs) + '\n' + r.stderr[-3000:])
        files -= bad
        left |= bad
        print('left out %d more, %d in all' % (len(bad), len(left)), file=sys.stderr)
    rel = sorted(os.path.relpath(f, SRC) for f in left)
    if '--write-pom' in sys.argv:
        pom = open(os.path.join(ROOT, 'pom.xml')).read()
        lines = ''.join('            <exclude>%s</exclude>\n' % f for f in FOR_GOOD + rel)
        pom = re.sub(r'(<!-- excludes -->\n).*?(\s*<!-- /excludes -->)',
                     lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
        open(os.path.join(ROOT, 'pom.xml'), 'w').write(pom)
    print('\n'.join(rel))


if __name__ == '__main__':
    main()
